package com.kk.poemteahouse.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A list of one row: the given view, such as an empty-list notice. */
public class SingleViewAdapter extends BaseAdapter {
    private final View view;

    public SingleViewAdapter(View view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view;
    }
}
