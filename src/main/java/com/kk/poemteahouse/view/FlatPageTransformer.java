/*
 * Page transformer that applies no per-page transform and reports itself as flat.
 */
package com.kk.poemteahouse.view;

import android.view.View;

public class FlatPageTransformer extends PageTransformerBase {
	@Override
	protected void onTransform(View view, float position) {
	}
	
	@Override
	public boolean isFlat() {
		return true;
	}
}
