/*
 * Result listener taking an int code plus a Bundle of extras.
 */
package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

/**
 * 界面结束时回传结果。
 */
public interface FinishCallback {

    void onFinished(int resultCode, Bundle data);
}
