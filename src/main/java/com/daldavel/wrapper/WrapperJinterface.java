package com.daldavel.wrapper;

import android.provider.Settings;

public class WrapperJinterface {
    // The device id sent as <udid>; null where the device has none.
    public static String GetUDID() {
        return Settings.Secure.getString(WrapperUserDefined.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
