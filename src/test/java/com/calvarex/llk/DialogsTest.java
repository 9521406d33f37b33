/*
 * Plays the real game on GameTestSupport's simulated frames and opens each dialog as a player
 * would, by tapping map and game buttons and then named views inside the dialog. Each test starts
 * from a new GameTestSupport, most through map(), and checks GameData, the visible pay panel and
 * the StubStats counters after each step. With the default StubPay, offers must grant nothing,
 * while paidOffersRunTheirRewards installs a Pay that reports success on a later frame. Time
 * passes only through step and frame, so the waits after taps cover the dialogs' opening and
 * closing animations.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.game.sdk.stubs.StubPay;
import com.calvarex.gdx.game.sdk.stubs.StubStats;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.screen.LevelChoose;

import org.junit.Test;

import java.util.Arrays;

/** The dialogs, opened as the game opens them. */
public class DialogsTest {
    /** Wheel slot N books AMOUNT[N] into STATE index FIELD[N] (Coin, energy, props 1..4). */
    private static final int[] FIELD = {2, 0, 5, 0, 1, 4, 0, 3}, AMOUNT = {1, 10, 1, 50, 1, 1, 100, 1};

    @Test
    public void signInMarksTheDayGrantsItsAwardAndSendsThePayBranchToBilling() {
        GameTestSupport t = new GameTestSupport();
        t.toLevelMap();
        View d = dialog(t, "StageLoginDialog");
        // Before signing in the dialog can't be closed, so the sign-in has to be taken.
        assertFalse(in(d, "CloseBtn").isVisible());
        tapIn(t, d, "ConfirmBtn");
        assertFalse(GameData.sign);
        assertEquals(1, GameData.log);
        assertEquals(50 + 12, GameData.Coin);
        assertTrue(in(d, "CloseBtn").isVisible());
        // Once signed, the dialog shows pay offer 7; confirming now counts one paid request but
        // grants nothing, keeps loginGift and leaves the dialog open.
        assertPay(d, 7);
        tapIn(t, d, "ConfirmBtn");
        t.step(0.5f);
        assertEquals(1, stats().paid);
        assertEquals(62, GameData.Coin);
        assertTrue(GameData.loginGift && d.hasParent());
        tapIn(t, d, "CloseBtn");
        t.step(0.5f);
        assertFalse(d.hasParent());

        // Reopened by logBtn once signed: nothing more to confirm.
        t.tap("logBtn");
        d = dialog(t, "StageLoginDialog");
        tapIn(t, d, "ConfirmBtn");
        assertEquals(1, GameData.log);
        assertEquals(62, GameData.Coin);
        tapIn(t, d, "CloseBtn");
        t.step(0.5f);

        // Day 5 grants two awards (gift.csv: 30 coins and one prop 1).
        GameData.sign = true;
        GameData.log = 4;
        t.tap("logBtn");
        tapIn(t, dialog(t, "StageLoginDialog"), "ConfirmBtn");
        assertEquals(5, GameData.log);
        // 62 + 30 = 92 coins, and prop 1 goes from 3 to 4.
        assertEquals(92, GameData.Coin);
        assertEquals(4, GameData.propType[1]);
    }

    @Test
    public void wheelSpinsFreeOnceThenForFifteenCoinsAndBooksTheSlotItStopsOn() {
        GameTestSupport t = map();
        // The roll (1..220) picks the slot: the first roll of each slot in turn.
        final int[] roll = {0}, first = {1, 31, 91, 116, 126, 171, 206, 207};
        // nextInt(220) returns roll - 1, so each spin's result is steered; any other bound still
        // draws at random.
        MathUtils.random = new RandomXS128() {
            @Override
            public int nextInt(int n) {
                return n == 220 ? roll[0] - 1 : super.nextInt(n);
            }
        };
        // 200 coins cover the seven paid spins at 15 each (105).
        GameData.Coin = 200;
        assertTrue(t.find("newTips").isVisible());
        t.tap("lotteryBtn");
        View d = dialog(t, "StageSpinDialog");
        assertTrue(in(d, "mianfei").isVisible());
        View road = in(d, "road"), light = in(d, "lightFg");
        for (int slot = 0; slot < 8; slot++) {
            roll[0] = first[slot];
            // Expected state: slot 0 is the free spin and the others cost 15 coins, then the
            // slot's amount is added to its field, e.g. slot 3 adds 50 to index 0, Coin.
            int[] before = state();
            before[0] -= slot == 0 ? 0 : 15;
            before[FIELD[slot]] += AMOUNT[slot];
            tapIn(t, d, "startBtn");
            assertFalse(GameData.freeSpin);
            // Runs frames, at most 600, until the wheel's rotation actions end and the light is
            // hidden.
            for (int k = 0; k < 600 && (road.hasActions() || light.isVisible()); k++) {
                t.frame();
            }
            // The final rotation, brought into 0..360 and split into 45-degree sectors, must be
            // the slot index; e.g. 100 degrees gives sector 2.
            assertEquals(slot, (int) (((road.getRotation() % 360 + 360) % 360) / 45));
            assertEquals("slot " + slot, Arrays.toString(before), Arrays.toString(state()));
            assertEquals("" + GameData.Coin, ((UiLabelBMFont) t.find("CoinNum")).getValue());
            // After the free spin is used, the free label and the map's new-spin marker stay
            // hidden.
            assertFalse(in(d, "mianfei").isVisible() || t.find("newTips").isVisible());
        }
        // Restores an ordinary generator so later tests draw freely.
        MathUtils.random = new RandomXS128();

        // With 14 coins, one short of a spin, the wheel must not turn and the coin offer (panel 2)
        // opens instead.
        GameData.Coin = 14;
        tapIn(t, d, "startBtn");
        assertFalse(road.hasActions());
        assertEquals(14, GameData.Coin);
        assertPay(dialog(t, "StageGiftBagDialog"), 2);
    }

    @Test
    public void offersShowTheirPayPanelAndUnpaidRequestsGrantNothing() {
        GameTestSupport t = map();
        // Each map opener shows its own panel: life 1, coins 2, box 10.
        String[] opener = {"LifeFrame", "CoinFrame", "box_2"};
        int[] panel = {1, 2, 10};
        int[] before = state();
        for (int i = 0; i < 3; i++) {
            t.tap(opener[i]);
            View d = dialog(t, "StageGiftBagDialog");
            assertPay(d, panel[i]);
            // Every opened offer counts one shown, and each confirm one paid request.
            assertEquals(i + 1, stats().shown);
            tapIn(t, d, "ConfirmBtn");
            t.step(0.5f);
            assertFalse(d.hasParent());
            assertEquals(i + 1, stats().paid);
        }
        // With every prop count at 0, the game's prop buttons open the prop offer; prop N shows
        // panel N + 2.
        GameScreen g = play(t, 8);
        Arrays.fill(GameData.propType, 0);
        for (int i = 1; i <= 4; i++) {
            t.tap("Prop" + i);
            View d = dialog(t, "StagePropGiftDialog");
            assertPay(d, i + 2);
            tapIn(t, d, "ConfirmBtn");
            t.step(0.5f);
            assertFalse(d.hasParent());
            assertEquals(3 + i, stats().paid);
        }
        // No request paid out: props stay 0, coins are unchanged, no box, no life pack and prop 2
        // not armed.
        assertEquals(0, GameData.propType[1] + GameData.propType[2] + GameData.propType[3] + GameData.propType[4]);
        assertEquals(before[0], GameData.Coin);
        assertFalse(GameData.box2 || GameData.energyMax == 10 || g.use_prop2);
    }

    @Test
    public void paidOffersRunTheirRewards() {
        // Answers every pay request with success through postRunnable, so the reward runs on a
        // later frame, after the tap has returned.
        Pay paid = new StubPay() {
            @Override
            public void sendPayRequest(int payCode, final PayResponseListener listener) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.handlePayResponse(PayResponse.succeeded);
                    }
                });
            }
        };
        GameTestSupport t = new GameTestSupport();
        Sdk.pay = paid;
        t.toLevelMap();
        View d = dialog(t, "StageLoginDialog");
        tapIn(t, d, "ConfirmBtn");
        tapIn(t, d, "ConfirmBtn");
        t.step(0.5f);
        // pay7: 100 coins and 2 of every prop; sign-in gave 12 coins.
        assertFalse(GameData.loginGift || d.hasParent());
        // Coins 50 + 12 + 100 = 162, energy stays 5, and each prop 3 + 2 = 5.
        assertEquals("[162, 5, 5, 5, 5, 5]", Arrays.toString(state()));
        String[] opener = {"LifeFrame", "CoinFrame", "box_2"};
        for (String name : opener) {
            t.tap(name);
            tapIn(t, dialog(t, "StageGiftBagDialog"), "ConfirmBtn");
            t.step(0.5f);
        }
        // pay1: life max 10 and full; pay2: 188 coins; pay10: 288 coins and 5 of every prop, once.
        assertEquals(10, GameData.energyMax);
        // Coins 162 + 188 + 288 = 638, energy full at the new maximum 10, and each prop 5 + 5 =
        // 10.
        assertEquals("[638, 10, 10, 10, 10, 10]", Arrays.toString(state()));
        assertTrue(GameData.box2 && !t.find("box_2").isVisible());

        // pay3..pay6: 5 of the prop, used at once on the game screen (prop 2 is armed, last).
        GameScreen g = play(t, 8);
        Arrays.fill(GameData.propType, 0);
        for (int i : new int[]{1, 3, 4, 2}) {
            t.tap("Prop" + i);
            tapIn(t, dialog(t, "StagePropGiftDialog"), "ConfirmBtn");
            // Steps at least twice, then until the grid's action completes, at most 20
            // half-seconds, so each prop's effect ends before the next offer.
            for (int k = 0; k < 20 && (k < 2 || !g.getGridGroup().completeAction()); k++) {
                t.step(0.5f);
            }
        }
        // Props 1, 3 and 4 were used once each, leaving 4; prop 2 keeps 5 because it is only
        // armed.
        assertEquals("[0, 4, 5, 4, 4]", Arrays.toString(GameData.propType));
        assertTrue(g.use_prop2);

        // pay9: the win dialog's offer, 25 of prop 1.
        GameData.jiesuanGift = true;
        g = play(t, 5);
        g.showStageClear();
        tapIn(t, dialog(t, "StageWinDialog"), "ConfirmBtn");
        t.step(0.5f);
        // 4 + 25 = 29.
        assertEquals(29, GameData.propType[1]);
        assertTrue(t.screen() instanceof LevelChoose);
    }

    @Test
    public void levelInfoShowsStarsAndTargetSellsUnlockedPropsAndStartSpendsOneEnergy() {
        GameTestSupport t = new GameTestSupport();
        // With today's sign-in already taken, no sign-in dialog covers the map.
        GameData.sign = false;
        // Levels 1..6 at one star and level 7 at two make level 7 playable.
        Arrays.fill(GameData.levelstar, 1, 7, 1);
        GameData.levelstar[7] = 2;
        t.toLevelMap();
        t.step(3);

        // Level 4: props 1 and 2 for sale, 3 and 4 still locked.
        t.tap("level-3");
        View d = dialog(t, "StageInfoDialog");
        // Map button level-N opens level N + 1.
        assertEquals(4, PlayerInfo.level);
        for (int i = 1; i <= 4; i++) {
            // The lock cover shows only on props above 2 at this level.
            assertEquals(i > 2, in(d, "propBtnfg_" + i).isVisible());
        }
        // A locked prop buys nothing; prop 1 costs 12 coins and adds one.
        tapIn(t, d, "Prop3Btn");
        tapIn(t, d, "Prop1Btn");
        assertEquals(50 - 12, GameData.Coin);
        assertEquals("[0, 4, 3, 3, 3]", Arrays.toString(GameData.propType));
        tapIn(t, d, "CloseBtn");
        t.step(0.5f);

        // Level 7: its 2 stars, its clock target, every prop at 12/15/12/20 coins.
        t.tap("level-6");
        d = dialog(t, "StageInfoDialog");
        assertEquals(7, PlayerInfo.level);
        assertTrue(in(d, "Star2").isVisible() && !in(d, "Star3").isVisible());
        assertTrue(((UiImageView) in(d, "target")).getImage() == t.screen().getTexture("data/ui/StageInfo/picture_6.png"));
        // 78 coins buy all four (59) and leave 19, one short of prop 4's 20 for the next tap.
        GameData.Coin = 78;
        for (int i = 1; i <= 4; i++) {
            tapIn(t, d, "Prop" + i + "Btn");
        }
        assertEquals(78 - 12 - 15 - 12 - 20, GameData.Coin);
        assertEquals("[0, 5, 4, 4, 4]", Arrays.toString(GameData.propType));
        assertEquals("4", ((UiLabelBMFont) in(in(d, "Prop2"), "propNum")).getValue());
        // With 19 coins the second prop 4 is refused: the count stays 4 and the coin offer opens.
        tapIn(t, d, "Prop4Btn");
        assertEquals(4, GameData.propType[4]);
        View offer = dialog(t, "StageGiftBagDialog");
        assertPay(offer, 2);
        tapIn(t, offer, "CloseBtn");
        t.step(0.5f);

        // Two taps on start spend only one energy.
        tapIn(t, d, "StartBtn");
        tapIn(t, d, "StartBtn");
        assertEquals(4, GameData.energy);
        // The switch runs through the map: still there at 1.2 s, on the game screen 0.3 s later.
        t.step(1.2f);
        assertTrue(t.screen() instanceof LevelChoose);
        t.step(0.3f);
        assertTrue(t.screen() instanceof GameScreen);
        assertEquals(7, PlayerInfo.level);
    }

    @Test
    public void winKeepsBestStarsOpensTheNextLevelGrantsTheRewardAndReturnsToTheMap() {
        GameTestSupport t = map();
        // A best of 3 stars is set so a win with fewer can be seen not to lower it.
        GameData.levelstar[7] = 3;
        GameScreen g = play(t, 7);
        g.showStageClear();
        View d = dialog(t, "StageWinDialog");
        assertEquals(3, GameData.levelstar[7]);
        // Winning level 7 opens level 8 (0 means reached).
        assertEquals(0, GameData.levelstar[8]);
        tapIn(t, d, "ConfirmBtn");
        // Levels up to 7 reward one energy.
        assertEquals(5, GameData.energy);
        t.step(0.4f);
        assertTrue(t.screen() instanceof LevelChoose);
        t.step(1.5f);
        // Back on the map, the next level's info dialog opens without a tap.
        assertEquals(8, PlayerInfo.level);
        dialog(t, "StageInfoDialog");
        View next = t.find("level-7");
        // Level 8's button now shows the reached background, not the locked one.
        assertTrue(in(next, "Image_bg0").isVisible() && !in(next, "Image_bg-1").isVisible());
    }

    @Test
    public void loseCountsDownTenSecondsBackToTheMap() {
        GameTestSupport t = map();
        View d = lose(t, 8);
        // 3 is the starting count of prop 4, the prop this dialog spends.
        assertEquals("3", ((UiLabelBMFont) in(d, "PropCount")).getValue());
        // At 8.4 s the countdown is still running; one more second and it has returned to the map.
        t.step(8.4f);
        assertTrue(t.screen() instanceof GameScreen);
        t.step(1);
        assertTrue(t.screen() instanceof LevelChoose);
    }

    @Test
    public void loseContinuesWithPropFourOrOffersIt() {
        GameTestSupport t = map();
        // Confirming spends one prop 4, from 3 to 2.
        tapIn(t, lose(t, 8), "ConfirmBtn");
        assertEquals(2, GameData.propType[4]);
        t.step(12);
        // Level 8 goes on with 5 more steps and no dialog left open.
        assertEquals("5", ((UiLabelBMFont) t.find("step")).getValue());
        assertEquals(0, t.screen().getDialogViews().size);

        // On level 7 the same continue shows 15.
        tapIn(t, lose(t, 7), "ConfirmBtn");
        t.step(3.7f);
        assertEquals("15", ((UiLabelBMFont) t.find("step")).getValue());

        // Without prop 4 the confirm opens its offer (panel 6); the level stays up while the offer
        // is open, and closing the offer returns to the map.
        GameData.propType[4] = 0;
        tapIn(t, lose(t, 8), "ConfirmBtn");
        View offer = dialog(t, "StagePropGiftDialog");
        assertPay(offer, 6);
        t.step(12);
        assertTrue(t.screen() instanceof GameScreen);
        tapIn(t, offer, "CloseBtn");
        assertTrue(t.screen() instanceof LevelChoose);
    }

    // ---- helpers

    /** The level map after a fresh start with today's sign-in done. */
    static GameTestSupport map() {
        GameTestSupport t = new GameTestSupport();
        // Clearing sign keeps the sign-in dialog from opening on the map.
        GameData.sign = false;
        t.toLevelMap();
        t.step(0.5f);
        return t;
    }

    /** Plays level n until its target intro is over. */
    static GameScreen play(GameTestSupport t, int n) {
        GameScreen g = t.startLevel(n);
        t.step(4);
        return g;
    }

    /** Plays level n and runs out of steps or seconds with its targets left: the lose dialog. */
    static View lose(GameTestSupport t, int n) {
        GameScreen g = play(t, n);
        // Passing minus the count shown to setStep runs the counter out; e.g. 20 shown gives
        // setStep(-20).
        g.setStep(-Integer.parseInt(((UiLabelBMFont) t.find("step")).getValue()));
        t.step(1.2f);
        return dialog(t, "StageLoseDialog");
    }

    /** The open dialog of that name, after its 0.3 s opening. */
    static View dialog(GameTestSupport t, String name) {
        t.step(0.4f);
        return t.find(name);
    }

    static View in(View dialog, String name) {
        View v = ((ViewGroup) dialog).findViewByName(name);
        // A missing view fails with its name here rather than as a null pointer later.
        assertNotNull(name, v);
        return v;
    }

    static void tapIn(GameTestSupport t, View dialog, String name) {
        t.tap(in(dialog, name));
    }

    /** Only the pay panel Pay_n of the dialog's PayGroup shows. */
    static void assertPay(View dialog, int n) {
        // Panels run from Pay_1 to Pay_10, and each of them must exist.
        for (int i = 1; i <= 10; i++) {
            assertEquals("Pay_" + i, i == n, in(dialog, "Pay_" + i).isVisible());
        }
    }

    static StubStats stats() {
        // Casts Sdk.stats to read its shown and paid counters.
        return (StubStats) Sdk.stats;
    }

    /** Coin, energy, props 1..4. */
    static int[] state() {
        int[] p = GameData.propType;
        return new int[]{GameData.Coin, GameData.energy, p[1], p[2], p[3], p[4]};
    }
}
