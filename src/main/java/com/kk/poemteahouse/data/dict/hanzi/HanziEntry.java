package com.kk.poemteahouse.data.dict.hanzi;

/** One character of the character data; id 0 when the character is not in it. */
public class HanziEntry {
    public int id;
    public String hanzi;
    /** The entry's HTML, shown after DataPaths.getHanziDetailBase. */
    public String detail;
}
