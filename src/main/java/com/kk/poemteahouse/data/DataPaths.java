package com.kk.poemteahouse.data;

import android.content.Context;

public class DataPaths {

    /** The start of a character's detail page; the entry's HTML follows it. */
    public static String getHanziDetailBase(Context context) {
        return "<html><head><meta charset=\"utf-8\"><style>body{font-size:16px;color:#333}"
                + "p{margin:6px 0}</style></head><body>";
    }
}
