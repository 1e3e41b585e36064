// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: keeps the login.
package com.tongchuang.phonelive;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private String uid;
    private String token;

    public static AppConfig getInstance() {
        return instance;
    }

    public void setLoginInfo(String uid, String token, boolean save) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }
}
