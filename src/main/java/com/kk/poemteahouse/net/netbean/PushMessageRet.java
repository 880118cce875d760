package com.kk.poemteahouse.net.netbean;

/**
 * The JSON payload of a custom push message: its type and subtype.
 */
public class PushMessageRet {
    private int type;
    private int subType;

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
