/*
 * Holds a remembered account name and its password as plain strings, set once by the constructor
 * and read only through the getters.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 记住的历史账号
 */
public class AccountInfo {

    private String account;
    private String password;

    public AccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
