package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Options of an OkHttpPlusClient, read once when the client is built.
 */
public class HttpConfig {

    /**
     * When on, the client logs each request (method, URL) and its answer (status, time taken).
     */
    private boolean enabled;

    /**
     * The client's interceptor checks this on every request, so a change after the client is built
     * applies to later requests; a null config means no logging.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
