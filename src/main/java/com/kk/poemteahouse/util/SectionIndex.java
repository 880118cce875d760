package com.kk.poemteahouse.util;

import com.kk.poemteahouse.net.netbean.RelatedUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of a list of users sorted by pinyin: a section is the letter that the users' pinyin
 * starts with ('#' for anything but A-Z), numbered by that letter's char value.
 */
public class SectionIndex {
    private List<Character> letters = new ArrayList<>();

    public void build(List<RelatedUser> users) {
        List<Character> list = new ArrayList<>();
        for (RelatedUser user : users) {
            String pinyin = user.getPinyin();
            char c = pinyin == null || pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
            list.add(c >= 'A' && c <= 'Z' ? c : '#');
        }
        letters = list;
    }

    /** The section of the row, or -1 past the end. */
    public int getSectionForPosition(int position) {
        return position >= 0 && position < letters.size() ? letters.get(position) : -1;
    }

    /** The first row of the section, or -1 when no row has it. */
    public int getPositionForSection(int section) {
        return letters.indexOf((char) section);
    }

    public char getSectionLetter(int section) {
        return (char) section;
    }
}
