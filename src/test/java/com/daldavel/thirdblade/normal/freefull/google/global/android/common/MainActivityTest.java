package com.daldavel.thirdblade.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daldavel.wrapper.WrapperUserDefined;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does: the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startHandsTheActivityToTheWrapperAndClearsTheReviewFlag() {
        WrapperUserDefined.getInstance().setActivity(null);
        MainActivity.isGoingtostartActivity = true;
        Robolectric.buildActivity(MainActivity.class).setup();

        // CheckNetworkAvailable reads the network through the activity that onCreate handed over.
        assertEquals(1, WrapperUserDefined.CheckNetworkAvailable());
        assertFalse(MainActivity.isGoingtostartActivity);
    }
}
