package com.kk.poemteahouse.util;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Simplified to traditional Chinese through OpenCC's dictionaries (opencc4j). The dictionaries
 * are read once per process, by load() or else by the first convert().
 */
public class ChineseConverter {
    private static ChineseConverter instance;
    private boolean loaded;

    private ChineseConverter() {
    }

    public static synchronized ChineseConverter getInstance(Context context) {
        if (instance == null) {
            instance = new ChineseConverter();
        }
        return instance;
    }

    /**
     * Reads the dictionaries now, so later conversions do not wait for them.
     */
    public synchronized void load() throws IOException {
        if (loaded) {
            return;
        }
        try {
            // A phrase converts only after both the character and the phrase tables are read.
            ZhConverterUtil.toTraditional("简体");
        } catch (RuntimeException e) {
            throw new IOException("opencc dictionaries unreadable", e);
        }
        loaded = true;
    }

    /**
     * Returns the traditional form of s; null and "" come back as they are.
     */
    public String convert(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return ZhConverterUtil.toTraditional(s);
    }
}
