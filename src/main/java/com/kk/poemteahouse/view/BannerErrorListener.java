/*
 * Ignores a failed banner request: onErrorResponse leaves the fragment's banners and banner view
 * unchanged.
 */
package com.kk.poemteahouse.view;

import com.android.volley.VolleyError;

class BannerErrorListener
    implements com.android.volley.Response.ErrorListener
{

    final BbsHomeFragment owner;

    BannerErrorListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
    }
}
