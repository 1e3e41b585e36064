// Stand-in for the bank's pay SDK (billing), which cannot be had here.
package com.ccb.ccbnetpay.platform;

public abstract class Platform {
    public enum PayStyle {
        APP_OR_H5_PAY
    }

    public abstract void pay();
}
