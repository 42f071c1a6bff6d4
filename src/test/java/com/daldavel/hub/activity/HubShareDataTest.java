/*
 * Checks HubShareData's round trip through a Robolectric MainActivity. Nothing loads before the
 * first save. A load after a save restores fields that were changed in between. After a clear, the
 * next load fails again.
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavel.thirdblade.normal.freefull.google.global.android.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubShareDataTest {
    @Test
    public void savedDataLoadsBackUntilCleared() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(HubShareData.loadHubShareData(activity));

        HubShareData.getHubShareData().nickname = "alice";
        HubShareData.getHubShareData().countryImage = new byte[] {1, 2};
        assertTrue(HubShareData.saveHubShareData(activity));
        // This field is changed after the save so that the load below has to overwrite it from
        // storage, which shows the value came back from what was saved and did not just stay in
        // memory.
        HubShareData.getHubShareData().nickname = "changed";

        assertTrue(HubShareData.loadHubShareData(activity));
        assertEquals("alice", HubShareData.getHubShareData().nickname);
        assertEquals(2, HubShareData.getHubShareData().countryImage[1]);

        HubShareData.clearHubShareData(activity);
        assertFalse(HubShareData.loadHubShareData(activity));
    }
}
