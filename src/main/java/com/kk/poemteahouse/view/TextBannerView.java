/*
 * Shows a swipeable row of banner pages, one per entry in its own list. Each page is built on
 * demand: a center-cropped image loaded from the banner's image URL, with the title on a
 * translucent strip along the bottom. setBannerData replaces the whole list and makes the pager
 * rebuild every page, so the pages never show stale entries. Each page's click reports the index
 * it was built for to the current listener.
 */
package com.kk.poemteahouse.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.bean.OnBannerClickListener;
import com.kk.poemteahouse.bean.TextBannerInfo;
import com.kk.poemteahouse.image.AvatarUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners as pages: each its image with its title along the bottom. A tap tells the listener the
 * banner's index.
 */
public class TextBannerView extends ViewPager {
    /**
     * Private copy of the banner entries; the adapter reads it by page index.
     */
    private final List<TextBannerInfo> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new BannerAdapter());
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later edits to that list change
     * nothing until the next call; a null list throws from addAll after the old entries are
     * cleared.
     */
    public void setBannerData(List<TextBannerInfo> list) {
        banners.clear();
        banners.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener l) {
        listener = l;
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a page never
         * shows an older banner at a reused index.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each page view is its own key object, as instantiateItem returns it.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AvatarUrls.getInstance(context).load(banners.get(position).getImg(), image, R.drawable.bbs_banner_default);
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView title = new TextView(context);
            title.setText(banners.get(position).getTitle());
            title.setTextColor(Color.WHITE);
            // Alpha 0x88 (136 of 255, about 53% opaque) black behind white text; padding values
            // are raw pixels.
            title.setBackgroundColor(0x88000000);
            title.setPadding(16, 8, 16, 8);
            page.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is fixed when the page is built; it stays correct because any
                        // data change rebuilds all pages.
                        listener.onWhichBannerClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
