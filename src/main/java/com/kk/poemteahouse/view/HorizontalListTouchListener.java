/*
 * Forwards every touch on a view to the list view's gestureDetector and returns the detector's
 * answer as the consumed flag.
 */
package com.kk.poemteahouse.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalListTouchListener implements View.OnTouchListener {
	final HorizontalListView listView;

	HorizontalListTouchListener(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch continue to other handlers.
		return listView.gestureDetector.onTouchEvent(event);
	}
}
