/*
 * Abstract base of the float view managers: a subclass supplies init with an application context,
 * show and hide for one activity, and destroy; roleInfo stays null until setRoleInfo is called.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleInfo;

/**
 * 浮层管理基类，保存当前角色信息
 */
public abstract class BaseFloatViewManager {

    protected RoleInfo roleInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public abstract void init(Context applicationContext);

    public abstract void show(Activity activity);

    public abstract void hide(Activity activity);

    public abstract void destroy();
}
