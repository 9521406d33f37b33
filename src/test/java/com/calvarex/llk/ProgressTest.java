/*
 * Checks that game state written to static GameData fields survives a restart through a
 * preferences file in the user's home, that energy comes back with the time stored in
 * GameData.energyTime, and that the daily flags return once GameData.lastDay is a day behind. Each
 * test builds a GameTestSupport, changes GameData directly, calls restart and then checks both the
 * fields and the labels the level map shows.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Progress kept between runs, energy refilled by the clock, sign-in and free spin back each day. */
public class ProgressTest {
    /**
     * Milliseconds per minute, used to move energyTime back so the game sees that much time as
     * passed.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void progressIsSavedOnPauseAndRestoredAtStart() {
        GameTestSupport t = new GameTestSupport();
        t.toLevelMap();
        t.step(0.4f);
        // The asserts after the restart rest on this confirm tap: the coin count of 62, log at 1
        // and sign back to false.
        t.tap(((ViewGroup) t.find("StageLoginDialog")).findViewByName("ConfirmBtn"));
        GameData.levelstar[1] = 2;
        GameData.levelstar[2] = 3;
        GameData.levelstar[3] = 0;
        GameData.propType[4] = 7;
        GameData.levelop = 1;
        GameData.music = false;
        // restart hands back a new support object, so t is reassigned and the old one is not used
        // again.
        t = t.restart();
        // The saved file is named GameTestSupport.PREFS followed by GameData's class name.
        assertTrue(new File(System.getProperty("user.home"), GameTestSupport.PREFS + GameData.class.getName()).isFile());
        assertEquals(62, GameData.Coin);
        assertEquals(1, GameData.log);
        assertFalse(GameData.sign || GameData.music);
        assertEquals(1, GameData.levelop);
        // Only the first five entries are compared; indexes 0 and 4 were not set here and read -1.
        assertEquals("[-1, 2, 3, 0, -1]", Arrays.toString(Arrays.copyOf(GameData.levelstar, 5)));
        assertEquals("[0, 3, 3, 3, 7]", Arrays.toString(GameData.propType));

        // The map shows it; signed in today, so no sign-in dialog.
        t.toLevelMap();
        t.step(1);
        assertEquals("62", label(t, "CoinNum"));
        // The 5 is the sum of the stars set above: 2 + 3 + 0.
        assertEquals("5/9", label(t, "starNum"));
        assertNull(t.screen().findViewByName("StageLoginDialog"));
    }

    @Test
    public void energyRefillsOneUnitPerFiveMinutesUpToTheMaximum() {
        GameTestSupport t = new GameTestSupport();
        // Set false, as after the sign-in, so the sign-in dialog does not open over the map.
        GameData.sign = false;
        // Energy starts at 5 here, so cutting 3 leaves the 2 checked after the restart.
        GameData.cutEnergy(3);
        t = t.restart();
        assertEquals(2, GameData.energy);
        // 11 minutes later: two units back, the third counted from the 10th minute.
        GameData.energyTime -= 11 * MINUTE;
        t.toLevelMap();
        t.step(1.1f);
        assertEquals(4, GameData.energy);
        assertEquals("4", label(t, "lifeNum"));
        String left = label(t, "TimeNum");
        // TimeNum reads "mm:ss"; this turns it into seconds, so "03:55" gives 235.
        int s = Integer.parseInt(left.substring(0, 2)) * 60 + Integer.parseInt(left.substring(3));
        // With 11 minutes gone, 10 of them give two units and the third has 4 minutes (240 s)
        // left, less the time stepped since.
        assertTrue(left, s > 200 && s <= 240);
        // An hour later: full, never above the maximum.
        GameData.energyTime -= 60 * MINUTE;
        t.step(1.1f);
        assertEquals(5, GameData.energy);
        assertEquals("full", label(t, "TimeNum"));
    }

    @Test
    public void signInAndFreeSpinComeBackOnANewDay() {
        GameTestSupport t = new GameTestSupport();
        GameData.sign = GameData.freeSpin = GameData.loginGift = false;
        GameData.log = 25;
        t = t.restart();
        // On the same day the restart keeps the cleared flags and the log count of 25.
        assertFalse(GameData.sign || GameData.freeSpin || GameData.loginGift);
        assertEquals(25, GameData.log);
        // Saved yesterday: everything daily is back, and a full 25-day card starts over.
        GameData.lastDay--;
        t = t.restart();
        assertTrue(GameData.sign && GameData.freeSpin && GameData.loginGift);
        assertEquals(0, GameData.log);
        t.toLevelMap();
        t.step(0.4f);
        t.find("StageLoginDialog");
        assertTrue(t.find("newTips").isVisible());
    }

    private static String label(GameTestSupport t, String name) {
        return ((UiLabelBMFont) t.find(name)).getValue();
    }
}
