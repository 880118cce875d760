package com.kk.poemteahouse.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.net.RequestQueueHolder;

/**
 * Turns stored image paths into URLs and loads images into views, keeping recent bitmaps in
 * memory.
 */
public class AvatarUrls {

    public static final String IMAGE_BASE = "http://img.example/img/";

    private static AvatarUrls instance;

    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(64);

    public static synchronized AvatarUrls getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarUrls();
        }
        return instance;
    }

    /** A stored portrait or image path as a URL; a full URL stays as it is. */
    public static String getUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMAGE_BASE + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Shows the placeholder, then the image once it has loaded, unless the view was reused. */
    public void load(final String url, final ImageView view, int placeholderRes) {
        view.setTag(R.id.avatar_url_tag, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : bitmaps.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                bitmaps.put(url, bitmap);
                if (url.equals(view.getTag(R.id.avatar_url_tag))) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueHolder.getQueue().add(request);
    }
}
