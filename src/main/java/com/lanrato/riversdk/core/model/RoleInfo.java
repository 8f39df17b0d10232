/*
 * Carries one reported role as four immutable strings, fixed at construction and read through
 * getters.
 */
package com.lanrato.riversdk.core.model;

import java.io.Serializable;

/**
 * 游戏上报的角色信息。
 */
public class RoleInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;

    /**
     * 游戏只上报一个角色值（sqSDKReportServerCode 的第三个参数），它同时用作角色名和角色等级。
     */
    public RoleInfo(String serverId, String roleId, String role) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = role;
        // For example, RoleInfo("s1", "r1", "35") yields roleName "35" and roleLevel "35".
        this.roleLevel = role;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
