package com.kk.poemteahouse.rongim.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.kk.poemteahouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubConversationListActivityTest {

    @Test
    public void theUriOpensTheListTitledByType() {
        // Each pair is a type query value and its expected title; the last pair uses a value
        // outside the first four and expects the 聊天 title.
        String[][] cases = {{"group", "群聊"}, {"private", "私聊"}, {"discussion", "讨论组"}, {"system", "系统消息"}, {"other", "聊天"}};
        for (String[] c : cases) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.kk.poemteahouse/subconversationlist?type=" + c[0]));
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // resolveActivity reads the manifest's intent filters, so this fails if the filter
            // stops matching the rong scheme, this host or the subconversationlist path.
            assertEquals(SubConversationListActivity.class.getName(), info.activityInfo.name);
            SubConversationListActivity activity = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup().get();
            assertEquals(c[1], ((TextView) activity.findViewById(R.id.title_only_bar_name)).getText().toString());
        }
    }
}
