// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: the server's answers are made here
// from the login given, and arrive on the main thread as a server's would.
package com.tongchuang.phonelive.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tongchuang.phonelive.AppConfig;
import com.tongchuang.phonelive.bean.ConfigBean;
import com.tongchuang.phonelive.bean.UserBean;
import com.tongchuang.phonelive.interfaces.CommonCallback;

import java.util.UUID;

/**
 * Without any request, login answers code 1001 for an empty login, otherwise code 0 with one JSON
 * user: the login as id, a new random token, isreg and isagent 0; getBaseInfo takes the id from
 * AppConfig.
 */
public class HttpUtil {

    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void login(final String login, final HttpCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(login)) {
                    callback.onSuccess(1001, "login is empty", new String[0]);
                    return;
                }
                JSONObject user = new JSONObject();
                user.put("id", login);
                user.put("token", UUID.randomUUID().toString());
                user.put("isreg", 0);
                user.put("isagent", 0);
                callback.onSuccess(0, "", new String[]{user.toJSONString()});
            }
        });
    }

    public static void getConfig(final CommonCallback<ConfigBean> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(new ConfigBean());
            }
        });
    }

    public static void getBaseInfo(final CommonCallback<UserBean> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(new UserBean(AppConfig.getInstance().getUid()));
            }
        });
    }
}
