package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole response body as text; an empty body gives "".
 */
public class StringParser implements Parser<String> {

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        // Buffers the whole body in memory and decodes it with the charset named in Content-Type,
        // UTF-8 if none.
        return body == null ? "" : body.string();
    }
}
