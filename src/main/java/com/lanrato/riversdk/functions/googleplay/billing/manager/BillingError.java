/*
 * Pairs a Play Billing Library response code with a readable message. fromCode builds the pair
 * from describe, which maps the known codes from -3 to 8 and labels any other code as unknown.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

/**
 * Play Billing Library的响应码及其说明
 */
public class BillingError {

    private final int responseCode;
    private final String message;

    public BillingError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public static String describe(int responseCode) {
        switch (responseCode) {
            case -3:
                return "Service timeout";
            case -2:
                return "Feature not supported";
            case -1:
                return "Service disconnected";
            case 0:
                return "OK";
            case 1:
                return "User canceled";
            case 2:
                return "Service unavailable";
            case 3:
                return "Billing unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer error";
            case 6:
                return "Error";
            case 7:
                return "Item already owned";
            case 8:
                return "Item not owned";
            default:
                // Any code outside -3..8 lands here; for example, 12 gives "Unknown response code:
                // 12".
                return "Unknown response code: " + responseCode;
        }
    }

    public static BillingError fromCode(int responseCode) {
        // Example: fromCode(4) gives code 4 with the message "Item unavailable".
        return new BillingError(responseCode, describe(responseCode));
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: fromCode(7) prints as "[7]:Item already owned".
        return "[" + responseCode + "]:" + message;
    }
}
