package com.kk.poemteahouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolls an HTML page shown in a WebView at its content height.
 */
public class DetailContentView extends ScrollView {
    final LinearLayout container;
    final WebView webView;
    private OnWebViewLoadFinishedListener loadFinishedListener;
    private String html;

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadFinishedListener != null) {
                    loadFinishedListener.onLoadFinished(DetailContentView.this);
                }
            }
        });
        container.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(container);
    }

    public void setOnWebViewLoadFinishedListener(OnWebViewLoadFinishedListener listener) {
        loadFinishedListener = listener;
    }

    /** A page shown before is replaced through DetailContentReloadTask, so the height follows the new page. */
    public void setWebContent(String html) {
        if (this.html == null) {
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } else {
            container.post(new DetailContentReloadTask(this, html));
        }
        this.html = html;
    }

    /**
     * Shows the page at full width and its content height; 2 is the whole page, the only part there
     * is. It runs at once, so that a reload posted before it still collapses the WebView first.
     */
    public void setShow(int show) {
        new DetailContentLayoutTask(this).run();
    }

    public interface OnWebViewLoadFinishedListener {
        boolean onLoadFinished(DetailContentView view);
    }
}
