/*
 * The token is read as getData().getToken(), and getData() is null when the answer has no data
 * object.
 */
package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/im/getToken.do: {"data": {"token": "..."}}.
 */
public class RongImTokenRet extends BaseJsonBean {
    private Token data;

    public Token getData() {
        return data;
    }

    public static class Token {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
