// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here.
package com.tongchuang.phonelive.interfaces;

public abstract class CommonCallback<T> {
    public abstract void callback(T bean);
}
