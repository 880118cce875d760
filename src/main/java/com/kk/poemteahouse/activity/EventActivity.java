/*
 * Shows the web page named by the intent's "url" extra in a WebView and lets that page call back
 * into the app through a JavaScript bridge to close the screen, share or start downloads. Bridge
 * methods only wrap their arguments in a Message and post it to a Handler, so the real work runs
 * later in handleMessage on the thread that created the handler. Every resource request the page
 * makes, and each APK URL before it is broadcast, passes a host-suffix check against the host list
 * loaded in onCreate. Page alert and confirm calls appear as native dialogs whose buttons settle
 * the pending JsResult.
 */
package com.kk.poemteahouse.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.download.DownloadHelper;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.ErrorHandler;
import com.kk.poemteahouse.util.ShareManager;
import com.kk.poemteahouse.util.ShareManager.SharePlatform;
import com.kk.poemteahouse.util.StatsHelper;
import com.kk.poemteahouse.view.MessageDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventActivity extends BaseActivity {

    /**
     * Intent extra key for the page to load; onCreate finishes at once when it is missing or
     * empty.
     */
    public static final String EXTRA_URL = "url";

    /**
     * JavaScript 与 Android 互相调用的标识
     */
    private static final String JS_INTERFACE_NAME = "kkdict";

    //MessageHandler中的消息标识
    private static final int MSG_CLOSE = 1;
    private static final int MSG_SHARE = 2;
    private static final int MSG_SHARE_CUSTOM = 3;
    private static final int MSG_DOWNLOAD = 4;
    //下载apk文件
    private static final int MSG_APK_DOWNLOAD = 5;

    private String url;
    private WebView webView;
    private JsInterface jsInterface;
    private MessageHandler handler;
    private ShareManager shareManager;
    /**
     * Read from the "from_splash" extra; when true, back navigation opens MainActivity before this
     * screen finishes.
     */
    private boolean fromSplash;

    /**
     * 允许加载资源的主机列表，不在列表中的主机的请求和APK下载会被拦截
     */
    private List<String> allowedHosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);
        // The screen stays on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        url = getIntent().getStringExtra(EXTRA_URL);
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        // With no URL there is nothing to load, so none of the fields below are set; any code that
        // runs later must not assume webView or handler exist.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            jsInterface = new JsInterface();
            handler = new MessageHandler();
            shareManager = new ShareManager(this);
            webView = (WebView) findViewById(R.id.web_content);
            // The host list must be in place before loadUrl, because the interceptor reads it from
            // the very first request.
            allowedHosts = DictUtils.getAllowedHosts(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Registered before loadUrl so that scripts on the first page can already reach the
            // bridge.
            webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
            webView.setWebViewClient(new ResourceInterceptClient());
            webView.setWebChromeClient(new JsChromeClient());
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logEvent(this, "event_resume");
        StatsHelper.recordPageView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
        // clears the activities above it, rather than stacking a second copy; without the splash
        // flag, back only finishes this screen.
        if (fromSplash) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        finish();
    }

    /**
     * Created in onCreate, so it is bound to the UI thread's Looper. JavaScript interface methods
     * are called on a WebView background thread, and this hop lets finish(), share dialogs and
     * broadcasts run on the UI thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE:
                    finish();
                    break;
                case MSG_SHARE:
                    // obj is the boxed int from share(int) and is compared with SharePlatform
                    // ordinals; an index matching none of the three handled constants, for example
                    // QZONE's or SINA's ordinal, shows an error instead.
                    int index = (Integer) msg.obj;
                    if (index == SharePlatform.WEIXIN_CIRCLE.ordinal()) {
                        String title = getString(R.string.share_weixin_circle_title);
                        String content = getString(R.string.share_content_other);
                        shareManager.share(SharePlatform.WEIXIN_CIRCLE, title, content,
                                R.drawable.share_image, "http://apps.example/client/poemdownload");
                    } else if (index == SharePlatform.WEIXIN.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_friends);
                        shareManager.share(SharePlatform.WEIXIN, title, content, R.drawable.share_image,
                                "http://apps.example/client/poemdownload");
                    } else if (index == SharePlatform.QQ.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_friends);
                        shareManager.share(SharePlatform.QQ, title, content, R.drawable.share_image_qq,
                                "http://apps.example/client/poemdownload");
                    } else {
                        ErrorHandler.showError();
                    }
                    break;
                case MSG_SHARE_CUSTOM:
                    ShareData shareData = (ShareData) msg.obj;
                    SharePlatform sharePlatform = shareData.platform;
                    String content = shareData.content;
                    String title = shareData.title;
                    String imgUrl = shareData.imageUrl;
                    String linkUrl = shareData.linkUrl;
                    // Moments receives content before title, while WEIXIN, QZONE and QQ receive
                    // title before content. SINA gets an empty title and an empty link, with the
                    // download address appended to the body text. Any other platform shares
                    // nothing.
                    if (sharePlatform == SharePlatform.WEIXIN_CIRCLE) {
                        shareManager.shareWithImageUrl(sharePlatform, content, title, imgUrl, linkUrl);
                    } else if (sharePlatform == SharePlatform.WEIXIN || sharePlatform == SharePlatform.QZONE
                            || sharePlatform == SharePlatform.QQ) {
                        //微信/QQ/QQ空间
                        shareManager.shareWithImageUrl(sharePlatform, title, content, imgUrl, linkUrl);
                    } else if (sharePlatform == SharePlatform.SINA) {
                        //新浪：正文后附加下载地址
                        shareManager.shareWithImageUrl(sharePlatform, "",
                                content + "http://apps.example/client/poemdownload", imgUrl, "");
                    }
                    break;
                case MSG_DOWNLOAD:
                    // obj is the boxed download id posted by startDownload.
                    new DownloadHelper().download(EventActivity.this, (int) msg.obj);
                    break;

                case MSG_APK_DOWNLOAD:
                    Intent intent = new Intent("com.kk.poemteahouse.action_broadcast_download_file");
                    String downloadUrl = (String) msg.obj;
                    // Reuses the interceptor's host check on the download URL: a non-null response
                    // means its host is not on the allowed list, so no broadcast is sent and the
                    // page gets no signal.
                    if (new ResourceInterceptClient().shouldInterceptRequest(webView, downloadUrl) != null) {
                        break;
                    }
                    intent.putExtra("param_download_url", downloadUrl);
                    sendBroadcast(intent);
                    break;

                default:
                    ErrorHandler.logError(msg.what);
                    break;
            }
        }
    }

    /**
     * Each method only posts a message and returns, so the JavaScript call comes back at once
     * without waiting for the share or download to start.
     */
    private class JsInterface {
        @JavascriptInterface
        public void close() {
            handler.sendEmptyMessage(MSG_CLOSE);
        }

        @JavascriptInterface
        public void share(int platformIndex){
            Message msg = new Message();
            msg.what = MSG_SHARE;
            msg.obj = platformIndex;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(int platformIndex, String title, String content, String imgUrl, String linkUrl){
            ShareData shareData = new ShareData();
            // platformIndex must be a valid SharePlatform ordinal. Any other value throws
            // ArrayIndexOutOfBoundsException here, on the bridge thread, before a message is
            // posted.
            shareData.platform = SharePlatform.values()[platformIndex];
            shareData.content = content;
            shareData.title = title;
            shareData.imageUrl = imgUrl;
            shareData.linkUrl = linkUrl;
            Message msg = new Message();
            msg.what = MSG_SHARE_CUSTOM;
            msg.obj = shareData;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void startDownload(int downloadId) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD;
            msg.obj = downloadId;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void startApkDownload(String url) {
            Message msg = new Message();
            msg.what = MSG_APK_DOWNLOAD;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

    class JsChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                final MessageDialog dialog = new MessageDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.setPositiveText(R.string.ok);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
            }
            // Returning true tells the WebView the alert is handled here, so its own dialog is
            // suppressed. The script stays blocked until result.confirm() runs.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK maps to confirm(), which the script sees as true. Cancel, or cancelling the
            // dialog, maps to cancel(), which it sees as false.
            if (!isFinishing()) {
                final MessageDialog dialog = new MessageDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
            }
            return true;
        }
    }

    private class ResourceInterceptClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            Pattern pattern = Pattern.compile("^[a-z][a-z0-9+.\\-]*://([^/?#]*@)?([^/?#:]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            String urlHost = "";
            if (matcher.find()) {
                urlHost = matcher.group(2);
            }
            boolean isListedHost = false;
            if (!TextUtils.isEmpty(urlHost)) {
                // An empty host list blocks nothing.
                if (allowedHosts.size() > 0) {
                    for (String host : allowedHosts) {
                        // Suffix match: the host "img.a.com" passes for the list entry "a.com".
                        if (urlHost.endsWith(host)) {
                            isListedHost = true;
                            break;
                        }
                    }
                    // 不在列表中的主机返回空响应
                    if (!isListedHost) {
                        // A response with null MIME type, encoding and data hands the WebView an
                        // empty result instead of fetching; returning null lets the normal load go
                        // ahead.
                        response = new WebResourceResponse(null, null, null);
                    }
                }
            }
            return response;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ShareManager so share flows that opened another activity can
        // finish.
        shareManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Carries the five arguments of the custom share call from the bridge thread to the handler in
     * a single Message.obj.
     */
    private class ShareData {
        public SharePlatform platform;
        public String content;
        public String title;
        public String imageUrl;
        public String linkUrl;
    }
}
