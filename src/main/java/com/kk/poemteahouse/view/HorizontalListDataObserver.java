/*
 * Connects a HorizontalListView to its adapter's change notifications, so that it rebuilds or
 * resets itself and then lays out again.
 */
package com.kk.poemteahouse.view;

import android.database.DataSetObserver;

class HorizontalListDataObserver extends DataSetObserver {
	final HorizontalListView listView;

	HorizontalListDataObserver(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public void onChanged() {
		// Marks the data as changed so the next layout pass can rebuild its children from the
		// adapter.
		listView.dataChanged = true;
		// Cleared so that the end-of-list notice can fire again for the new data.
		listView.endReachedNotified = false;
		// A pressed child may no longer match its data after the change, so it is released first.
		listView.releasePressedChild();
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
	public void onInvalidated() {
		listView.endReachedNotified = false;
		listView.releasePressedChild();
		// Invalidation resets the view entirely instead of marking it for a rebuild like onChanged
		// does.
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
