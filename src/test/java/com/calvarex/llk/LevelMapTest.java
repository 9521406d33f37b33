/*
 * Drives the level map screen through GameTestSupport. The tests cover the star, coin and energy
 * counts with the refill timer, the map's animated figures and scroll limits, and taps on level
 * buttons and what they open depending on energy. They also cover the gates at every twentieth
 * level with their two conditions, the settings menu's switches and exit, the BACK key on each
 * screen, and the more-games button. Progress is set up by writing GameData.levelstar and levelop
 * before open() waits for the map. Exits are checked by reading the headless app's running flag
 * and reloading GameData from the saved preferences.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiCheckBox;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.utils.PreferencesUtils;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.screen.LevelChoose;
import com.calvarex.llk.screen.NoticeWelcome;
import com.calvarex.llk.screen.Welcome;

import org.junit.Test;

import java.lang.reflect.Field;

/** The level map, its level taps, gates, settings menu, back key, more games. */
public class LevelMapTest {
    /**
     * Five minutes in milliseconds (300000), the refill period the energy test counts in.
     */
    private static final long MIN5 = 5 * 60 * 1000;

    /** A fresh game whose daily sign-in is already done, so no dialog covers the map. */
    private static GameTestSupport start() {
        GameTestSupport t = new GameTestSupport();
        GameData.sign = false;
        return t;
    }

    /** The level map, once its opening scroll has ended. */
    private static GameTestSupport open(GameTestSupport t) {
        t.toLevelMap();
        // Three seconds of frames let the map's opening scroll come to rest before positions are
        // read.
        t.step(3);
        return t;
    }

    private static void stars(int from, int to, int n) {
        for (int i = from; i <= to; i++) {
            GameData.levelstar[i] = n;
        }
    }

    private static String text(GameTestSupport t, String name) {
        return ((UiLabelBMFont) t.find(name)).getValue();
    }

    /**
     * Checks that the view is present first, because find fails the test when a view is missing.
     */
    private static boolean on(GameTestSupport t, String name) {
        return t.screen().findViewByName(name) != null && t.find(name).isVisible();
    }

    private static boolean checked(GameTestSupport t, String name) {
        return ((UiCheckBox) t.find(name)).isChecked();
    }

    /** Scroll position of the map: a map y shows at 120 + y - position. */
    private static float scroll(GameTestSupport t) {
        // A button at map y 500 drawn at viewport y 420 gives a scroll of 120 + 500 - 420 = 200.
        View v = t.find("level-0");
        return 120 + v.getY() - t.pos(v).y;
    }

    /** Whether the lock shows on the gate button of a level. */
    private static boolean locked(GameTestSupport t, int level) {
        // Buttons are numbered from 0, so level n's button is "level-(n-1)".
        return ((ViewGroup) t.find("level-" + (level - 1))).findViewByName("Image_suo").isVisible();
    }

    private static boolean running(GameTestSupport t) throws Exception {
        // Reads HeadlessApplication's private running field, which the tests expect to be false
        // once the game has asked to exit.
        Field f = HeadlessApplication.class.getDeclaredField("running");
        f.setAccessible(true);
        return f.getBoolean(t.app);
    }

    /** The app was asked to exit, and GameData was saved first (Coin was set to coin). */
    private static void assertSavedAndExited(GameTestSupport t, int coin) throws Exception {
        assertFalse(running(t));
        // Clears Coin and reloads it from the saved preferences, so the expected value comes back
        // only if it was written before exit.
        GameData.Coin = 0;
        PreferencesUtils.loadPreferences(GameData.class, null);
        assertEquals(coin, GameData.Coin);
    }

    /** Taps a menu item, opening the menu first if it is closed; the menu stays open. */
    private static void menu(GameTestSupport t, String item) {
        // The item is hidden while the menu is closed, so the setting button is tapped first to
        // open it.
        if (!t.find(item).isVisible()) {
            t.tap("Image_setting");
            t.step(1);
        }
        t.tap(item);
        t.step(1);
    }

    @Test
    public void mapScrollsAndShowsCounts() {
        GameTestSupport t = start();
        stars(1, 29, 2);
        GameData.Coin = 77;
        open(t);
        // 29 levels at 2 stars give 58, out of 29 * 3 = 87.
        assertEquals("58/87", text(t, "starNum"));
        assertEquals("77", text(t, "CoinNum"));
        assertEquals("5", text(t, "lifeNum"));
        assertEquals("full", text(t, "TimeNum"));
        GameData.cutEnergy(1);
        t.frame();
        assertEquals("4", text(t, "lifeNum"));
        // Spending one unit starts the refill clock, so it shows a time near five minutes instead
        // of "full".
        assertTrue(text(t, "TimeNum"), text(t, "TimeNum").matches("0[45]:[0-5]\\d"));

        for (String name : new String[]{"Ghost1", "Ghost2", "Greenfire", "Snowman", "Sandwind", "pupil", "sheep", "nowFrame"}) {
            assertTrue(name, t.find(name).hasActions());
        }
        float ghostY = t.find("Ghost1").getY();
        t.step(0.5f);
        // Over half a second the first ghost has moved more than 1 from where it started.
        assertNotEquals(ghostY, t.find("Ghost1").getY(), 1);

        // Level 29 is current: the map opened around it.
        float home = scroll(t);
        // Level 29's button is level-28, and the map opens 460 below its y.
        assertEquals(t.find("level-28").getY() - 460, home, 1);
        assertFalse(on(t, "GoBack"));
        // 600 dragged, then a fling of at least 400 / 2 further.
        t.drag(300, 800, 300, 200);
        t.step(3);
        assertTrue(scroll(t) > home + 790);
        // Five more drags push the map to its top limit, a scroll of 3000.
        for (int i = 0; i < 5; i++) {
            t.drag(300, 800, 300, 200);
        }
        t.step(3);
        assertEquals(3000, scroll(t), 0.5f);
        assertTrue(on(t, "GoBack"));
        t.tap("GoBack");
        t.step(3);
        assertEquals(home, scroll(t), 1);
        assertFalse(on(t, "GoBack"));
        // Dragging the other way stops at a scroll of 0.
        for (int i = 0; i < 5; i++) {
            t.drag(300, 200, 300, 800);
        }
        t.step(3);
        assertEquals(0, scroll(t), 0.5f);
        assertTrue(on(t, "GoBack"));
    }

    @Test
    public void tapLevel() {
        GameTestSupport t = start();
        GameData.levelstar[2] = 0;
        open(t);
        t.tap("level-2");
        // Level 3's button only sets PlayerInfo.level here. Level 2's button also opens the info
        // dialog.
        t.step(0.5f);
        assertEquals(3, PlayerInfo.level);
        assertNull(t.screen().findViewByName("StageInfoDialog"));
        t.tap("level-1");
        t.step(0.5f);
        assertEquals(2, PlayerInfo.level);
        assertTrue(on(t, "StageInfoDialog"));
        t.find("StageInfoDialog").remove();
        t.step(1);
        assertNull(t.screen().findViewByName("StageInfoDialog"));

        // With energy at 0, a max of 10 shows the tips frame; back at 5, the same tap shows the
        // gift bag. Neither opens the info dialog.
        GameData.cutEnergy(5);
        GameData.energyMax = 10;
        t.tap("level-1");
        assertTrue(on(t, "tipsFrame"));
        assertNull(t.screen().findViewByName("StageInfoDialog"));
        assertNull(t.screen().findViewByName("StageGiftBagDialog"));
        GameData.energyMax = 5;
        t.tap("level-1");
        assertTrue(on(t, "StageGiftBagDialog"));
        assertTrue(on(t, "libaoImg1"));
        assertNull(t.screen().findViewByName("StageInfoDialog"));
    }

    @Test
    public void gateLevelsLockUntilBothConditionsHold() {
        GameTestSupport t = start();
        // 19 levels at 1 star give 19 stars, short of the 55 = 20 * 3 - 5 the gate asks for. The
        // first box is checked and the second is not.
        stars(1, 19, 1);
        open(t);
        assertTrue(locked(t, 20) && locked(t, 40) && locked(t, 60));
        t.tap("level-19");
        t.step(0.5f);
        assertTrue(on(t, "StageLockDialog"));
        assertTrue(checked(t, "CheckBox_1"));
        assertFalse(checked(t, "CheckBox_2"));
        assertTrue(text(t, "conditionTxt_1").contains("19"));
        assertTrue(text(t, "conditionTxt_2").contains("55"));
        t.tap("CloseBtn");
        t.step(1);
        assertNull(t.screen().findViewByName("StageLockDialog"));
        // Closing with a condition unmet leaves levelop at 0 and level 20 locked.
        assertEquals(0, GameData.levelop);
        assertTrue(locked(t, 20));

        // 57 stars >= 20 * 3 - 5: the button unlocks.
        stars(1, 19, 3);
        t.tap("level-19");
        t.step(0.5f);
        assertTrue(checked(t, "CheckBox_1") && checked(t, "CheckBox_2"));
        t.tap("CloseBtn");
        t.step(2);
        // With both conditions met, closing opens the gate: levelop becomes 1, level 20 is given 0
        // stars, and its info dialog opens.
        assertEquals(1, GameData.levelop);
        assertEquals(0, GameData.levelstar[20]);
        assertFalse(locked(t, 20));
        assertTrue(locked(t, 40) && locked(t, 60));
        assertNull(t.screen().findViewByName("StageLockDialog"));
        assertTrue(on(t, "StageInfoDialog"));
        assertEquals(20, PlayerInfo.level);

        // The last gate, with every level reached: the map goes to level 80, its last button.
        GameData.levelop = 2;
        stars(1, 80, 3);
        // BACK closes the info dialog. The map is then dragged until level 60's button is below y
        // 700, where it can be tapped.
        t.back();
        while (t.pos(t.find("level-59")).y > 700) {
            t.drag(300, 600, 300, 400);
            t.step(1);
        }
        t.tap("level-59");
        t.step(0.5f);
        t.tap("CloseBtn");
        t.step(2);
        assertEquals(3, GameData.levelop);
        assertEquals(80, PlayerInfo.level);
    }

    @Test
    public void settingsMenuSwitchesAndExit() throws Exception {
        GameTestSupport t = open(start());
        menu(t, "set_music");
        assertFalse(GameData.music);
        assertTrue(GameData.sound);
        menu(t, "set_sound");
        assertFalse(GameData.sound);
        // A checked box shows that its switch is off: both are checked here, and set_music is
        // unchecked once music is back on.
        assertTrue(checked(t, "set_music") && checked(t, "set_sound"));
        menu(t, "set_music");
        assertTrue(GameData.music);
        assertFalse(checked(t, "set_music"));
        assertTrue(t.find("exitBtn").isVisible());
        GameData.Coin = 123;
        assertTrue(running(t));
        menu(t, "exitBtn");
        assertSavedAndExited(t, 123);
        // The switch values set before exit survive the reload of GameData.
        assertFalse(GameData.sound);
        assertTrue(GameData.music);
    }

    @Test
    public void backKeyOnEachScreen() throws Exception {
        GameTestSupport t = start();
        // BACK on the notice screen leaves it in place, and BACK on Welcome keeps the same screen.
        t.back();
        assertTrue(t.screen() instanceof NoticeWelcome);
        Welcome welcome = t.waitFor(Welcome.class, 8);
        t.back();
        assertSame(welcome, t.screen());
        LevelChoose map = (LevelChoose) open(t).screen();

        t.tap("Image_setting");
        t.step(1);
        assertTrue(on(t, "set_music"));
        t.back();
        t.step(1);
        assertFalse(on(t, "set_music"));
        // The menu's shadow stays below in the dialog frame; one press closes the dialog on top.
        t.tap("level-0");
        t.step(0.5f);
        assertTrue(on(t, "StageInfoDialog"));
        t.back();
        t.step(1);
        assertNull(t.screen().findViewByName("StageInfoDialog"));
        assertTrue(running(t));
        GameData.Coin = 321;
        // With no dialog or menu left on the map, BACK exits the game and saves first.
        t.back();
        assertSame(map, t.screen());
        assertSavedAndExited(t, 321);

        // In a level, back toggles the settings menu.
        t.startLevel(7);
        t.step(5);
        // Five seconds into level 7 the target intro has gone and no dialog is open.
        assertEquals(0, t.screen().getDialogViews().size);
        t.back();
        t.step(1);
        assertTrue(on(t, "set_music"));
        t.back();
        t.step(1);
        assertFalse(on(t, "set_music"));
    }

    @Test
    public void moreGamesAsksTheAdService() {
        GameTestSupport t = open(start());
        t.tap("moreGame");
        assertEquals(1, t.toasts.size);
    }

    @Test
    public void energyRefillsOneUnitPerFiveMinutesUpToTheMax() {
        GameTestSupport t = open(start());
        GameData.energy = 2;
        // Two full periods plus 10 s have passed: 2 + 2 = 4 units, with about 4:50 left to the
        // next.
        GameData.energyTime = System.currentTimeMillis() - 2 * MIN5 - 10000;
        t.frame();
        assertEquals("4", text(t, "lifeNum"));
        assertTrue(text(t, "TimeNum"), text(t, "TimeNum").matches("04:[45]\\d"));
        // Ten more periods would pass the max of 5, so the count stops at 5 and shows "full".
        GameData.energyTime -= 10 * MIN5;
        t.frame();
        assertEquals("5", text(t, "lifeNum"));
        assertEquals("full", text(t, "TimeNum"));
        GameData.energyMax = 10;
        // With a max of 10 and three periods gone, 5 + 3 = 8; ten periods more cap the count at
        // 10.
        GameData.energyTime = System.currentTimeMillis() - 3 * MIN5;
        t.frame();
        assertEquals("8", text(t, "lifeNum"));
        GameData.energyTime -= 10 * MIN5;
        t.frame();
        assertEquals("10", text(t, "lifeNum"));
        assertEquals("full", text(t, "TimeNum"));
    }
}
