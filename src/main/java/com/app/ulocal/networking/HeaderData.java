/*
 * Mutable key/value pair; execute in APICall skips it when the value is null, so an unset value
 * sends no header at all.
 */
package com.app.ulocal.networking;

/**
 * One request header; the value is null when no session key is stored.
 */
public class HeaderData {

    private String headerKey;
    private String headerValue;

    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }
}
