/*
 * Wraps two HttpRequestManager calls in SDK callbacks: fetching this game's static resource list
 * and downloading one cached resource to disk. fetchStaticResourceList posts the configured
 * PRODUCTID as game_id to the given URL and unpacks the JSON reply. On result 1 it passes on the
 * reply's "data" object, and otherwise its "msg". downloadResource downloads the entry's URL into
 * the entry's file path and name and forwards the outcome. Both report success with code 1 and
 * failure with code 0.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.request.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;

import org.json.JSONObject;

/**
 * 静态资源管理器
 */

public class WebViewResourceLoader {
    private static final String TAG = "e";

    public WebViewResourceLoader() {
    }


    public static void fetchStaticResourceList(final Context context, String url,
                                         final ResultCallback<JSONObject> callback) {
        String gameId = SdkInformation.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle parameters = new Bundle();
        // The game id is the only request parameter.
        parameters.putString("game_id", gameId);

        RequestEntity requestEntity=new RequestEntity(parameters);
        ApiCallback apiCb=new ApiCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getStaticResourceList callbackSuccess result:" + (result == null ? "null": result.toString()));
                // A null reply is only logged; the caller's callback is never called.
                if(result == null) {
                    return;
                }
                // optInt gives 0 when "result" is missing or not a number, so such a reply goes to
                // onError; optJSONObject may hand null data to onSuccess.
                int status = result.optInt("result");
                String msg = result.optString("msg");
                JSONObject jsonData = result.optJSONObject("data");
                if(status == 1) {
                    callback.onSuccess(1, jsonData);
                } else {
                    callback.onError(0, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getStaticResourceList error :" + msg);
                // Transport errors reach the caller with the same code 0 as a reply whose result
                // is not 1.
                callback.onError(0, msg);
            }
        };

        HttpRequestManager.getInstance().doPostRequest(context, url, requestEntity, false, apiCb);
    }


    public static void downloadResource(final Context context, final CacheEntry cacheEntry,
                                 final ResultCallback<File> callback) {
        ApiCallback apiCb=new ApiCallback<File>(){
            @Override
            public void callbackSuccess(File data) {
                LogHelper.i(TAG, "downloadResource success url=" + cacheEntry.getUrl());
                // The file is forwarded as HttpRequestManager returns it.
                callback.onSuccess(1, data);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "downloadResource failed msg=" + msg + ",url=" + cacheEntry.getUrl());
                callback.onError(0, msg);
            }
        };

        // The target directory and file name are read from the entry, which callers such as
        // WebViewCacheManager.preloadResources and UrlCache.getEntry fill in beforehand.
        String url = cacheEntry.getUrl();
        String filePath = cacheEntry.getFilePath();
        String fileName = cacheEntry.getFileName();
        HttpRequestManager.getInstance().downloadFile(context, url, fileName, filePath, false, apiCb);
    }
}
