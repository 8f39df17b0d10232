/*
 * Immutable holder for the server, role and user a share reward is requested for. requestAward
 * puts roleName, roleId and serverId into the JSON params, and it uses userId, serverId and roleId
 * in the sign.
 */
package com.lanrato.riversdk.core.share;

/**
 * The role a share reward goes to.
 */
public class ShareAwardInfo {
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String userId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String userId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.userId = userId;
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

    public String getUserId() {
        return userId;
    }
}
