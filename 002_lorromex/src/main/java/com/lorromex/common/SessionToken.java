package com.lorromex.common;

// holds a token string, empty by default
public class SessionToken {
    /**
     * Never null, so it can be passed on to the sink as is.
     */
    String token = "";

    public String getToken() {
        return token;
    }
}
