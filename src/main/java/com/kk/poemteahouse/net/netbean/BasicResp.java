package com.kk.poemteahouse.net.netbean;

/**
 * An answer whose data is not read: the status and message of {@link BaseJsonBean}.
 */
public class BasicResp extends BaseJsonBean {
}
