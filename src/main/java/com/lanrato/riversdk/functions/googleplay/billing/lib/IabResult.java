/*
 * Holds one billing operation's response code and message as immutable values; isSuccess compares
 * the code with IabHelper's OK constant, and isFailure is its negation.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * 应用内结算服务一次操作的结果：响应码（0为成功）和说明
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: code 7 with message "owned" prints as "IabResult: owned (response 7)".
        return "IabResult: " + message + " (response " + response + ")";
    }
}
