/*
 * Handles the member-groups response for a sound toggle. When group ids come back, it starts
 * GroupChatNtfService once per non-empty id, passing the id and the requested sound flag, and
 * leaves the toggle disabled. With no groups, it applies the requested state at once to the shared
 * flag, the saved preference and the icon. A null response or another status re-enables the toggle
 * and shows an error toast.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response.Listener;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.netbean.GroupIdNtfListRet;
import com.kk.poemteahouse.service.GroupChatNtfService;
import com.kk.poemteahouse.util.SoundPrefs;

class GroupNtfListSuccessListener implements Listener<GroupIdNtfListRet>{

	final BbsCommunityFragment fragment;
	final boolean enableSound;
	
	GroupNtfListSuccessListener(BbsCommunityFragment fragment, boolean enableSound){
		this.fragment = fragment;
		this.enableSound = enableSound;
	}
	
	@Override
	public void onResponse(GroupIdNtfListRet ret) {
		if(ret != null && ret.getStatus() == 200){
			if(ret.getData() != null && !ret.getData().isEmpty()){
				for(String groupId : ret.getData()){
					if(!TextUtils.isEmpty(groupId) 
							&& fragment.getActivity() != null){
						Intent service = new Intent(fragment.getActivity(), GroupChatNtfService.class);
						service.putExtra("bbs_param_group_id", groupId);
						service.putExtra("bbs_param_group_chat_ntf_flag", enableSound);
						fragment.getActivity().startService(service);
					}
				}
			}else {
				// There are no groups to update, so the toggle is completed here directly.
				fragment.groupChatNtfButton.setEnabled(true);
				if(enableSound){
					GroupChatState.soundEnabled = true;
					SoundPrefs.setSoundEnabled(fragment.getActivity(), true);
				}else{
					GroupChatState.soundEnabled = false;
					SoundPrefs.setSoundEnabled(fragment.getActivity(), false);
				}
				if (GroupChatState.soundEnabled) {
					fragment.groupChatNtfButton
							.setImageResource(R.drawable.group_chat_sound_off);
				} else {
					fragment.groupChatNtfButton
							.setImageResource(R.drawable.group_chat_sound_nofity);
				}
			}
		} else {
			fragment.groupChatNtfButton.setEnabled(true);
			fragment.showToast(R.string.get_all_group_chat_fail);
		}
	}
}
