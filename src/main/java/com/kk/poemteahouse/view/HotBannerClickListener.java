/*
 * Opens the destination of a clicked banner from owner.banners, chosen by the banner's target
 * type: 1 opens a topic detail, 2 a special-topic page, 3 a group view and 4 an in-app web page. A
 * position outside the list or any other type does nothing. Topic and group targets are sent as
 * parcelable stubs that carry only the target id (plus the image for groups) with
 * setShouldLoadFromNetwork(1).
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kk.poemteahouse.activity.BBSTopicDetailActivity;
import com.kk.poemteahouse.activity.BBSViewGroupActivity;
import com.kk.poemteahouse.activity.BbsSpecialTopicActivity;
import com.kk.poemteahouse.activity.EventActivity;
import com.kk.poemteahouse.bean.OnBannerClickListener;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.Topic;
import com.kk.poemteahouse.net.netbean.TopicBannerRet;

class HotBannerClickListener
    implements OnBannerClickListener
{

    final BbsHomeFragment owner;

    HotBannerClickListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onWhichBannerClick(int position)
    {
        // The size check rejects a position that is no longer in the list, e.g. position 3 after a
        // reload left banners with 3 entries.
        if (owner.banners != null && !owner.banners.isEmpty() && owner.banners.size() > position)
        {
            TopicBannerRet.TopicBannerInfo topicbannerinfo = owner.banners.get(position);
            if (topicbannerinfo.getTargetType() == 1)
            {
                if (!TextUtils.isEmpty(topicbannerinfo.getTarget()))
                {
                    Topic topic = new Topic();
                    topic.setTopicId(topicbannerinfo.getTarget());
                    topic.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(owner.getActivity(), BBSTopicDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_topic", topic);
                    intent.putExtras(bundle);
                    owner.getActivity().startActivity(intent);
                }
            } else
            if (topicbannerinfo.getTargetType() == 2)
            {
                // Unlike types 1 and 3, type 2 opens even with an empty target; the special id and
                // the banner image go as plain string extras.
                Intent intent = new Intent(owner.getActivity(), BbsSpecialTopicActivity.class);
                intent.putExtra("bbs_param_special_id", topicbannerinfo.getTarget());
                intent.putExtra("bbs_param_pic_url", topicbannerinfo.getImg());
                owner.getActivity().startActivity(intent);
            } else
            if (topicbannerinfo.getTargetType() == 3)
            {
                if (!TextUtils.isEmpty(topicbannerinfo.getTarget()))
                {
                    Group group = new Group();
                    group.setGroupId(topicbannerinfo.getTarget());
                    group.setImg(topicbannerinfo.getImg());
                    group.setShouldLoadFromNetwork(1);
                    Intent intent = new Intent(owner.getActivity(), BBSViewGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_group", group);
                    intent.putExtras(bundle);
                    owner.getActivity().startActivity(intent);
                }
            } else
            if (topicbannerinfo.getTargetType() == 4)
            {
                String url = topicbannerinfo.getTarget();
                // Only a non-empty target containing "http" opens EventActivity; any other type-4
                // target is ignored.
                if (!TextUtils.isEmpty(url) && url.contains("http"))
                {
                    Intent intent = new Intent(owner.getActivity(), EventActivity.class);
                    owner.getActivity().startActivity(intent.putExtra("url", url));
                    return;
                }
            }
        }
    }
}
