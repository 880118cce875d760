/*
 * Tests EventActivity opened with a page URL and the from_splash flag. The tests call the page's
 * script interface by reflection and check the intents, downloads, toasts and dialogs that follow;
 * they also check the web client's request filter, back navigation, and the chrome client's alert
 * and confirm dialogs. setUp resets statics and builds a fresh activity for each test.
 */
package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private static final String PAGE = "http://event.example/poetry-contest.html";
    private EventActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(EventActivity.class,
                new Intent().putExtra("url", PAGE).putExtra("from_splash", true)).setup().get();
        web = (WebView) activity.findViewById(R.id.web_content);
    }

    /** Calls the page's interface as a script would. */
    private void js(String name, Object... args) throws Exception {
        // Fetches the object registered under the kkdict name, as page script would see it.
        Object js = shadowOf(web).getJavascriptInterface("kkdict");
        for (Method m : js.getClass().getMethods()) {
            // Every public method with this name and argument count is invoked, so overloads are
            // told apart only by arity.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
        // With an always-true condition this runs exactly one idle pass of the main looper,
        // flushing work the call posted.
        TestSupport.waitFor(() -> true);
    }

    private Intent next() {
        // Consumes the next started intent; returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageLoadsAndItsScriptSharesDownloadsAndCloses() throws Exception {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        js("share", 1);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        // Share target 1 sends text ending with the client download link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://apps.example/client/poemdownload"));
        js("share", 2);
        share = next();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        // Share target 2 attaches an image stream whose URI ends with the share image's resource
        // id.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + R.drawable.share_image_qq));
        js("share", 7);
        // An unknown target number starts no activity.
        assertNull(next());

        // The five-argument form with target 0: the body becomes the subject, and the title plus a
        // space plus the page URL becomes the text.
        js("share", 0, "标题", "正文", "http://img.example/img/a.png", PAGE);
        share = next();
        assertEquals("正文", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("标题 " + PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        // Target 4 with an empty image URL: the text is the body joined directly to the download
        // link, and no stream is attached.
        js("share", 4, "标题", "正文", "", PAGE);
        share = next();
        assertEquals("com.sina.weibo", share.getPackage());
        assertEquals("正文http://apps.example/client/poemdownload", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // An OK result from the share activity shows the success toast.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        js("startDownload", 12);
        js("startApkDownload", "http://downloads.example/poem.apk");
        assertEquals(2, downloads.getRequestCount());
        // Resource 12 becomes a dispatch URL carrying that resource number and version code 1.
        assertEquals("http://downloads.example/client/dispatch.do?app=kkdict&channel=androidpage&resource=12&versionCode=1",
                shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("http://downloads.example/poem.apk", shadowOf(downloads.getRequest(1)).getUri().toString());
        // A second APK download with a different URL adds no request, so the count stays at two.
        js("startApkDownload", "http://mirror.example/poem.apk");
        assertEquals(2, downloads.getRequestCount());

        js("close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyListedHostsLoadAndBackFromPushGoesToMain() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null result lets the WebView load the URL itself; this host and a subdomain of the
        // page's host pass.
        assertNull(client.shouldInterceptRequest(web, "http://img.example/img/a.png"));
        assertNull(client.shouldInterceptRequest(web, "http://static.event.example/a.js"));
        WebResourceResponse blocked = client.shouldInterceptRequest(web, "http://tracker.example/t.js");
        // Other http hosts get a response with no data, which blocks the load.
        assertNull(blocked.getData());
        // The same host over https returns a non-null response.
        assertNotNull(client.shouldInterceptRequest(web, "https://tracker.example/t.js"));

        // Because the activity was opened with from_splash, back both finishes it and starts
        // MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // Without a url extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(EventActivity.class).setup().get().isFinishing());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // JsResult's getResult records whether confirm or cancel was called on it.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(web, PAGE, "报名成功", alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("报名成功", ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(alert.getResult());

        // Confirm is checked for both buttons, each with a new JsResult, because a result is
        // answered only once.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(web, PAGE, "确定退出？", confirm);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(confirm.getResult());
        assertFalse(dialog.isShowing());
        confirm = new JsResult(r -> { });
        chrome.onJsConfirm(web, PAGE, "确定退出？", confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(confirm.getResult());
    }
}
