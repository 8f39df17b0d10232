/*
 * Plain data holder for one menu item; HAS_RED_POINT is the only field with a setter, so it alone
 * can change after the object is filled.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * One menu item of function_lists. FUNCTION_TYPE is "fb_share", "fb_social" or another type;
 * FUNCTION_OPEN is "browser" or "webview"; HAS_RED_POINT "1" means unread.
 */
public class MenuFunctionInfo {

    private String FUNCTION_NAME;

    private String FUNCTION_TYPE;

    private String FUNCTION_OPEN;

    private String FORWARD_LINK;

    private String HAS_RED_POINT;

    private String FUNCTION_CONFIG_ID;

    /**
     * URL of the item's icon; FloatResourceManager downloads it and names the file after its last
     * path segment.
     */
    private String FUNCTION_ICON;

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    /**
     * Takes any string; only "1" means unread.
     */
    public void setHAS_RED_POINT(String hasRedPoint) {
        this.HAS_RED_POINT = hasRedPoint;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    @Override
    public String toString() {
        // Leaves out FORWARD_LINK, FUNCTION_CONFIG_ID and FUNCTION_ICON.
        return "MenuFunctionInfo{FUNCTION_NAME=" + FUNCTION_NAME + ", FUNCTION_TYPE=" + FUNCTION_TYPE
                + ", FUNCTION_OPEN=" + FUNCTION_OPEN + ", HAS_RED_POINT=" + HAS_RED_POINT + "}";
    }
}
