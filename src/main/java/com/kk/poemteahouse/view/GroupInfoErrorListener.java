/*
 * Ignores failed group info requests; the role stays uncached, so the next conversation check in
 * onResume requests it again.
 */
package com.kk.poemteahouse.view;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class GroupInfoErrorListener implements ErrorListener {

	final BbsCommunityFragment fragment;
	
	GroupInfoErrorListener(BbsCommunityFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {}
}
