/*
 * Serializable description of one game purchase request, passed through an Intent extra to the
 * billing page and read back from its Bundle. It carries role, server, product and game order ID,
 * a purchase type (in-app by default, subscription when 2) and a reward flag string.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * 游戏发起的一次购买：角色、区服、商品与游戏订单号；随Intent传给计费页面
 */
public class PurchaseInfo implements Serializable {

    /**
     * A fixed serial version means the Intent round trip does not depend on a computed class hash.
     */
    private static final long serialVersionUID = 1L;

    public static final int TYPE_IN_APP = 1;
    public static final int TYPE_SUBSCRIPTION = 2;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    // SDK商品ID，也是商店的SKU
    private String productId;
    private String cpOrderId;
    private String thirdProductId;
    private String remark;
    private int purchaseType = TYPE_IN_APP;
    // "1"为预注册奖励
    private String isReward = "0";

    public PurchaseInfo() {
    }

    /**
     * Builds an in-app purchase with an empty third-party product ID, then overrides the reward
     * flag. For example, isReward "1" makes verifyPurchase consume and deliver instead of only
     * checking ownership.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, TYPE_IN_APP);
        this.isReward = isReward;
    }

    /**
     * Leaves isReward at "0". purchaseType is stored as given: only 2 sends the chain down the
     * subscription path, and any other value takes the in-app path.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String thirdProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.thirdProductId = thirdProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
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

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    /**
     * Returns the flag string, not a boolean, so callers compare it with "1".
     */
    public String isReward() {
        return isReward;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", thirdProductId=" + thirdProductId + ", remark=" + remark + ", purchaseType=" + purchaseType
                + ", isReward=" + isReward + "}";
    }
}
