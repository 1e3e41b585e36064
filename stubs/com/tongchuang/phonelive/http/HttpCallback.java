// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: the server's answer; code 0 is success.
package com.tongchuang.phonelive.http;

public abstract class HttpCallback {
    public abstract void onSuccess(int code, String msg, String[] info);
}
