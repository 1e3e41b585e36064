// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: the signed-in user's base info.
package com.tongchuang.phonelive.bean;

public class UserBean {
    public final String id;

    public UserBean(String id) {
        this.id = id;
    }
}
