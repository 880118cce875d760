package com.kk.poemteahouse.bean;

/**
 * Told which banner of the banner view was tapped, by its index.
 */
public interface OnBannerClickListener {
    void onWhichBannerClick(int position);
}
