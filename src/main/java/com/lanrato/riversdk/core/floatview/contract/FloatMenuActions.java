/*
 * Implementations supply the float menu's behaviour: fetchFunctionList delivers a FunctionInfo
 * through a ResultCallback, the click and red-point methods take that FunctionInfo, onClick also
 * one of its MenuFunctionInfo items, and statisticClick gets event and function names as strings.
 */
package com.lanrato.riversdk.core.floatview.contract;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 浮层菜单的操作
 */
public interface FloatMenuActions {

    void statisticClick(Activity activity, String eventType, String funcName, String functionType);

    boolean onClick(Activity activity, FunctionInfo funcInfo, MenuFunctionInfo menuFunc);

    void fetchFunctionList(Context context, ResultCallback<FunctionInfo> callback);

    boolean hasRedPoint(FunctionInfo funcInfo);

    boolean handleFloatClick(Activity activity, FunctionInfo funcInfo);
}
