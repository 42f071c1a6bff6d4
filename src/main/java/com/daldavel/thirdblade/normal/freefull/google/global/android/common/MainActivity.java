package com.daldavel.thirdblade.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.wrapper.WrapperUserDefined;

/**
 * The app's start: hands itself to the wrapper that the game's native code calls.
 */
public class MainActivity extends Activity {
    // The charset of the game's byte[] arguments and of the wrapper's requests.
    public String TextEncodingType = "UTF-8";

    // Set by WrapperUserDefined.GotoReview before it opens the store page; cleared once the player is back.
    public static boolean isGoingtostartActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WrapperUserDefined.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isGoingtostartActivity = false;
    }
}
