/*
 * Wraps a single requestLayout call on the list view in a Runnable, so a layout request can be
 * queued and run later.
 */
package com.kk.poemteahouse.view;

class HorizontalListLayoutRunnable implements Runnable {
	final HorizontalListView listView;

	HorizontalListLayoutRunnable(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		// Runs whenever the Runnable is executed; the list view must still be alive at that point.
		listView.requestLayout();
	}
}
