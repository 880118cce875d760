/*
 * Receives Volley failures of user-info requests and leaves them without any handling.
 */
package com.kk.poemteahouse.rongim;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserInfoErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
