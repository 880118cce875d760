package com.kk.poemteahouse.net;

/**
 * Holds the tag that one screen's requests carry, so that they can be cancelled together.
 */
public class RequestManager {

    public final Object tag = new Object();
}
