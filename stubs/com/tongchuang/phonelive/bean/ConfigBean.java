// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: the module's config.
package com.tongchuang.phonelive.bean;

public class ConfigBean {
}
