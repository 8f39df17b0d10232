// Stand-in for the Naver Cafe SDK: the real cafe is not rebuilt. Its main view opens nothing here;
// what it would show is logged (tag "Naver") where a run or a test can read it.
package com.naver.cafe;

import android.content.Context;
import android.util.Log;

public class NaverCafe {

    public static final String TAG = "Naver";

    public static void showMainView(Context context, String cafeId, String clientId, String clientSecret) {
        Log.i(TAG, "cafe " + cafeId + " (client " + clientId + ")");
        Log.i(TAG, "main view opened");
    }
}
