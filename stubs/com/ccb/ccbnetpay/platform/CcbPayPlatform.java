// Stand-in for the bank's pay SDK (billing), which cannot be had here: no payment can be made,
// so pay() answers unpaid through onFailed; only a test's own call to answerPaidForTest makes it answer paid.
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.Map;

public class CcbPayPlatform extends Platform {

    private static Map<String, String> paidForTest;

    private final CcbPayResultListener listener;
    private final String params;

    private CcbPayPlatform(Builder builder) {
        listener = builder.listener;
        params = builder.params;
    }

    /** For tests only: the next pay() answers paid with this result. */
    public static void answerPaidForTest(Map<String, String> result) {
        paidForTest = result;
    }

    @Override
    public void pay() {
        Map<String, String> paid = paidForTest;
        paidForTest = null;
        if (paid != null) {
            listener.onSuccess(paid);
        } else {
            listener.onFailed("unpaid: no pay platform here for " + params);
        }
    }

    public static class Builder {
        private CcbPayResultListener listener;
        private String params;

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setPayStyle(PayStyle payStyle) {
            return this;
        }

        public CcbPayPlatform build() {
            return new CcbPayPlatform(this);
        }
    }
}
