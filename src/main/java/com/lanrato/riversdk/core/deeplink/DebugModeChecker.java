package com.lanrato.riversdk.core.deeplink;

import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInformation;

/**
 * Whether the app's meta-data turns debug mode on (RiverSDK.DebugMode).
 */
public class DebugModeChecker {
    public static boolean isDebugMode() {
        // Read again on every call. A missing entry counts as off.
        return SdkInformation.getInstance().getSdkBundle().getBoolData(SdkConfigKeys.DEBUG_MODE, false);
    }
}
