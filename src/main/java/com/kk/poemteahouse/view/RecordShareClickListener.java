/*
 * Click listener whose onClick takes no action; the constructor only stores the given Context.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.view.View;

public class RecordShareClickListener
    implements android.view.View.OnClickListener
{

    private static final String tag = "RecordShareDialog";
    private Context context;

    public RecordShareClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
    }
}
