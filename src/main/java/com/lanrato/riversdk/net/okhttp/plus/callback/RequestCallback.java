package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

/**
 * Result of one request, called on the main thread. onSuccess gets the HTTP status (2xx) and the
 * parsed body; a transport error, a non-2xx status or a parse error goes to onFailure. A timeout
 * reaches onFailure as the SocketTimeoutException itself.
 */
public abstract class RequestCallback<T> {

    private final Parser<T> parser;

    /**
     * The parser is fixed per callback and runs off the main thread before onSuccess.
     */
    public RequestCallback(Parser<T> parser) {
        this.parser = parser;
    }

    public Parser<T> getParser() {
        return parser;
    }

    public abstract void onSuccess(int code, T response);

    public abstract void onFailure(Throwable e);
}
