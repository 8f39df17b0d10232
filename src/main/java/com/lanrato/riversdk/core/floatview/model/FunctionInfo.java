package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * The float settings from get_sdk_param: sdk_state ("0" turns the float off), sdk_url (the web
 * float view page), sdk_icon (the logo image) and function_lists (the menu items).
 */
public class FunctionInfo {

    private String sdk_state;

    private String sdk_url;

    private String sdk_icon;

    /**
     * May be null. FloatResourceManager checks for that before iterating.
     */
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    @Override
    public String toString() {
        // function_lists prints through MenuFunctionInfo.toString, which leaves out some fields.
        return "FunctionInfo{sdk_state=" + sdk_state + ", sdk_url=" + sdk_url + ", sdk_icon=" + sdk_icon
                + ", function_lists=" + function_lists + "}";
    }
}
