package com.lanrato.riversdk.core.floatview.listener;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * Handlers must check for "CLOSE" before reading info, which is null then.
 */
public interface OnMenuItemClickListener {

    /**
     * action is the item's function name, or "CLOSE" with null info for the close button.
     */
    void onMenuItemClick(String action, MenuFunctionInfo info);
}
