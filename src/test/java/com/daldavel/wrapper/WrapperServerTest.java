/*
 * Drives WrapperUserDefined's server calls against a GameServer on loopback port 18080 that gives
 * 500 gold to each device id it has not seen before. Each test gets a fresh activity and server,
 * so rewards, rankings and item logs start empty. After each test, stop shuts the server down.
 * Some tests stop it early to see how the wrapper reports a server it cannot reach. Names and
 * nicknames are passed as bytes in the activity's TextEncodingType.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.daldavel.thirdblade.normal.freefull.google.global.android.common.MainActivity;

import gameserver.GameServer;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WrapperUserDefined's game-server jobs against the stand-in in stubs/, on the port that Web_Server_URL names.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperServerTest {
    /**
     * GameServer does not read the path. Its single root context answers each POST by the
     * request's type attribute.
     */
    private static final String URL = "http://127.0.0.1:18080/hub";
    private MainActivity activity;
    private GameServer server;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = new GameServer(500, new File("."));
        server.start(18080);
    }

    @After
    public void stop() {
        server.stop();
    }

    private byte[] bytes(String s) throws Exception {
        return s.getBytes(activity.TextEncodingType);
    }

    @Test
    public void rewardIsPaidOncePerDeviceUntilConfirmed() {
        // Fixes the device id that GetUDID reads, so the request's udid is a known key in the
        // server's pendingGold.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        // The server has no entry for device-1 yet, so it creates one at the reward of 500, and
        // the check returns that amount.
        assertEquals(500, WrapperUserDefined.sendCheckRewards(100));
        WrapperUserDefined.sendConfirmRewards(500, 600);
        // The confirm set device-1's entry to 0, so the next check returns 0 and the map still
        // holds the cleared entry.
        assertEquals(0, WrapperUserDefined.sendCheckRewards(600));
        assertEquals(Integer.valueOf(0), server.pendingGold.get("device-1"));
    }

    @Test
    public void rankingsComeBackInTheServersOrderPerMode() throws Exception {
        assertTrue(WrapperUserDefined.sendRanking(bytes(URL), bytes("alice"), 1, 300, 0));
        assertTrue(WrapperUserDefined.sendRanking(bytes(URL), bytes("bob"), 2, 500, 0));
        assertTrue(WrapperUserDefined.sendRanking(bytes(URL), bytes("carol"), 3, 100, 0));
        assertTrue(WrapperUserDefined.sendRanking(bytes(URL), bytes("dave"), 4, 900, 2));

        // Mode 0 holds alice 300, bob 500 and carol 100, while dave is in mode 2. Sorted by score
        // from highest, the order is bob, alice, carol, so carol's rank is 3. The server sends her
        // own block first, so the list reads carol, bob, alice, carol: four rows in all.
        assertTrue(WrapperUserDefined.RecieveRanking(bytes(URL), bytes("carol"), 0));
        assertEquals(4, WrapperUserDefined.GetRankCnt());
        assertEquals(3, WrapperUserDefined.GetMyRank());
        String[] names = {"carol", "bob", "alice", "carol"};
        int[] scores = {100, 500, 300, 100};
        int[] icons = {3, 2, 1, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], WrapperUserDefined.GetRankNickname(i));
            assertEquals(scores[i], WrapperUserDefined.GetRankScore(i));
            assertEquals(icons[i], WrapperUserDefined.GetRankWeapIcon(i));
        }

        // Mode 2 holds only dave. His own block plus his ranked row make a count of 2, his rank is
        // 1, and index 1 is the ranked row.
        assertTrue(WrapperUserDefined.RecieveRanking(bytes(URL), bytes("dave"), 2));
        assertEquals(2, WrapperUserDefined.GetRankCnt());
        assertEquals(1, WrapperUserDefined.GetMyRank());
        assertEquals("dave", WrapperUserDefined.GetRankNickname(1));
        assertEquals(900, WrapperUserDefined.GetRankScore(1));
    }

    @Test
    public void itemLogReachesTheServer() throws Exception {
        // The rune values 1 to 5 and the gold values 6 to 10 are sent together by SendItemDataLog
        // under the uid alice. The server stores them as rune i mapped to i and gold i mapped to
        // i+5.
        WrapperUserDefined.SetRunDataLog(1, 2, 3, 4, 5);
        WrapperUserDefined.SetGoldDataLog(6, 7, 8, 9, 10);
        WrapperUserDefined.SendItemDataLog(bytes(URL), bytes("alice"));

        Map<String, Integer> expected = new TreeMap<>();
        for (int i = 1; i <= 5; i++) {
            expected.put("rune" + i, i);
            expected.put("gold" + i, i + 5);
        }
        assertEquals(expected, server.itemLogs.get("alice"));
    }

    @Test
    public void failedAnswersAndMissingServerGiveNoResult() throws Exception {
        // A uid that breaks the request's XML gets a result other than 100.
        assertFalse(WrapperUserDefined.sendRanking(bytes(URL), bytes("a<b"), 1, 300, 0));

        // With the server stopped, no answer arrives. The reward check then gives 0 and the
        // ranking fetch gives false, rather than throwing.
        server.stop();
        assertEquals(0, WrapperUserDefined.sendCheckRewards(100));
        assertFalse(WrapperUserDefined.RecieveRanking(bytes(URL), bytes("alice"), 0));
    }
}
