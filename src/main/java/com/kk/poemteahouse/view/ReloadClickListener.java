/*
 * Click listener that asks the owning BbsHomeFragment to reload through its reload().
 */
package com.kk.poemteahouse.view;

import android.view.View;

class ReloadClickListener
    implements android.view.View.OnClickListener
{

    final BbsHomeFragment owner;

    ReloadClickListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onClick(View view)
    {
        owner.reload();
    }
}
