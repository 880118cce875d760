/*
 * Turns a string into upper-case, toneless pinyin one char at a time, using one shared pinyin4j
 * format that the private constructor sets up once.
 */
package com.kk.poemteahouse.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Upper-case pinyin of Chinese text (pinyin4j); other characters are kept, upper-cased.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    /**
     * s must not be null. The method is synchronized, so calls on the single instance run one at a
     * time.
     */
    public synchronized String toPinyin(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // a character pinyin4j cannot format is kept as it is
            }
            // For a character with several readings, the first is taken; a char with no reading is
            // upper-cased, so "王b1" gives "WANGB1".
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
        }
        return sb.toString();
    }
}
