package com.kk.poemteahouse.bean;

/**
 * One banner of the banner view: its title and image URL.
 */
public class TextBannerInfo {
    private String title;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
