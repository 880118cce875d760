package com.kk.poemteahouse.net.netbean;

/**
 * The envelope of every API answer: {"status": 200, "message": "...", "data": ...}. 200 is
 * success. Answer beans extend this and add their own {@code data}.
 */
public class BaseJsonBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
