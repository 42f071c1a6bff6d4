/*
 * Exercises WrapperUserDefined's static device calls after a Robolectric MainActivity has handed
 * itself over in onCreate. Strings are passed as byte arrays in the activity's TextEncodingType,
 * as the native caller passes them. Started intents are read from the activity's shadow and
 * dialogs from Robolectric's record of the latest dialog. Each button click is followed by idling
 * the main looper, so the handler it posts runs before the result is read.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.daldavel.thirdblade.normal.freefull.google.global.android.common.MainActivity;
import com.daldavel.thirdblade.normal.freefull.google.global.android.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * WrapperUserDefined's device jobs, called as the game's native code calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperDeviceTest {
    /**
     * In the default setup, Robolectric starts this market: intent without checking that any
     * activity handles it.
     */
    private static final String REVIEW_URL = "market://details?id=com.daldavel.game";
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private byte[] bytes(String s) throws Exception {
        return s.getBytes(activity.TextEncodingType);
    }

    @Test
    public void gotoMoreGamesOpensTheMoreGamesPage() {
        WrapperUserDefined.GotoMoreGames();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(R.string.DaldaVel_URL), started.getDataString());
    }

    @Test
    public void gotoReviewOpensTheStorePageOnceUntilTheActivityResumes() throws Exception {
        assertEquals(1, WrapperUserDefined.GotoReview(bytes(REVIEW_URL)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(REVIEW_URL, started.getDataString());

        // The second call still returns 1 but starts nothing. The first call set
        // MainActivity.isGoingtostartActivity, and no onResume has cleared it since.
        assertEquals(1, WrapperUserDefined.GotoReview(bytes(REVIEW_URL)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gotoReviewWithoutAStoreShowsTheNoticeAndReturnsZero() throws Exception {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, as a device without the store would. GotoReview then shows the
        // notice and returns 0.
        shadowOf(activity.getApplication()).checkActivities(true);

        assertEquals(0, WrapperUserDefined.GotoReview(bytes(REVIEW_URL)));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Google Play Store does not exist in your device.", shadowOf(notice).getMessage());
    }

    @Test
    public void alertPopupShowsTitleAndMessageAndRecordsTheButton() throws Exception {
        WrapperUserDefined.alertPopup(bytes("Title"), bytes("Message"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(popup).getTitle());
        assertEquals("Message", shadowOf(popup).getMessage());
        popup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog's button handler runs through a message on the main looper, so idling the
        // looper lets it store the choice before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral click is recorded as BUTTON2, which is -2, and the positive click below as
        // 0, while -1 after the reset means nothing is selected.
        assertEquals(DialogInterface.BUTTON2, WrapperUserDefined.isSelectedPopup());

        WrapperUserDefined.ResetSelectedPopup();
        assertEquals(-1, WrapperUserDefined.isSelectedPopup());

        WrapperUserDefined.alertPopup(bytes("Title"), bytes("Message"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, WrapperUserDefined.isSelectedPopup());
    }

    @Test
    public void progressDialogShowsTheMessageUntilKilled() throws Exception {
        WrapperUserDefined.ShowProgressDialog(bytes("Loading"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Loading", shadowOf(progress).getMessage());

        // KillProgressDialog dismisses the same dialog that ShowProgressDialog opened, so the
        // object caught above stops showing.
        WrapperUserDefined.KillProgressDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void checkNetworkAvailableFollowsTheActiveNetwork() {
        assertEquals(1, WrapperUserDefined.CheckNetworkAvailable());

        // Robolectric's default shadow reports a connected active network, which is why the first
        // call returns 1. With no active network the call returns 0.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, WrapperUserDefined.CheckNetworkAvailable());
    }
}
