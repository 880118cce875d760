/*
 * On a failed member-groups request, re-enables the sound toggle that onClick disabled and shows
 * the network_disabled toast.
 */
package com.kk.poemteahouse.view;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;

class GroupNtfListErrorListener implements ErrorListener{
	
	final BbsCommunityFragment fragment;
	
	GroupNtfListErrorListener(BbsCommunityFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.groupChatNtfButton.setEnabled(true);
		fragment.showToast(R.string.network_disabled);
	}
}
