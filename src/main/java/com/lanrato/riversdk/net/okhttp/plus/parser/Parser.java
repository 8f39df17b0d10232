package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful HTTP response into the value handed to the request callback.
 */
public interface Parser<T> {

    /**
     * Runs on OkHttp's thread; the response is closed once this returns, so read the body fully
     * here.
     */
    T parse(Response response) throws IOException;
}
