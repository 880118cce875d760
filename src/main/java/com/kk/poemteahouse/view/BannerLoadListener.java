/*
 * Turns a successful banner response into the fragment's banner carousel. On status 200 it stores
 * the raw banner list in owner.banners, copies each entry's title and image into a TextBannerInfo,
 * and hands the new list to owner.bannerView. A null or non-200 response changes nothing.
 */
package com.kk.poemteahouse.view;

import com.kk.poemteahouse.bean.TextBannerInfo;
import com.kk.poemteahouse.net.netbean.TopicBannerRet;

import java.util.ArrayList;

class BannerLoadListener
    implements com.android.volley.Response.Listener<TopicBannerRet>
{

    final BbsHomeFragment owner;

    BannerLoadListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onResponse(TopicBannerRet topicbannerret)
    {
        if (topicbannerret != null && topicbannerret.getStatus() == 200)
        {
            // banners is stored even when it is empty or bannerView is null, so
            // HotBannerClickListener always resolves clicks against the latest list.
            owner.banners = topicbannerret.getData();
            if (owner.banners != null && owner.banners.size() > 0 && owner.bannerView != null)
            {
                ArrayList<TextBannerInfo> bannerInfos = new ArrayList<TextBannerInfo>();
                for (TopicBannerRet.TopicBannerInfo topicbannerinfo : owner.banners)
                {
                    TextBannerInfo textbannerinfo = new TextBannerInfo();
                    textbannerinfo.setTitle(topicbannerinfo.getTitle());
                    textbannerinfo.setImg(topicbannerinfo.getImg());
                    bannerInfos.add(textbannerinfo);
                }

                owner.bannerView.setBannerData(bannerInfos);
                return;
            }
        }
    }
}
