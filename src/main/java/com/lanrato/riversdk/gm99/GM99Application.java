/*
 * Runs the base class's creation first, then sets the log parameters with a fixed tag and loads
 * SDK parameters from the named config class, in that order.
 */
package com.lanrato.riversdk.gm99;

import android.content.Context;

import com.lanrato.riversdk.core.base.BaseSDKApplication;
import com.lanrato.riversdk.core.model.SdkInformation;

public class GM99Application extends BaseSDKApplication {

    public static final String TAG = "GM99Application";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initLogParams(context,"RiverSDK_GM99");
        SdkInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
    }

}
