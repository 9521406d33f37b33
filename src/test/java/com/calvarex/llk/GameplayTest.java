/*
 * Plays levels of the real game in GameTestSupport's headless harness and checks what the board
 * and HUD show. The tests cover the target intro and the guide's steps, clearing pairs and the
 * score they give, the targets and score bar up to the win, the step and time countdowns, and the
 * four props with the prop offer and the settings menu. Each test makes a fresh GameTestSupport,
 * which puts the public statics of GameData and PlayerInfo back to their defaults. The tests then
 * write GameData fields directly to reach a state, build boards with the imported MatchRulesTest
 * helpers and read results back by view name.
 */
package com.calvarex.llk;

import static com.calvarex.llk.core.MatchRulesTest.at;
import static com.calvarex.llk.core.MatchRulesTest.deal;
import static com.calvarex.llk.core.MatchRulesTest.idle;
import static com.calvarex.llk.core.MatchRulesTest.level;
import static com.calvarex.llk.core.MatchRulesTest.link;
import static com.calvarex.llk.core.MatchRulesTest.play;
import static com.calvarex.llk.core.MatchRulesTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiLoadingBar;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.GridGroup;
import com.calvarex.llk.dialog.gudie.GuideView;
import com.calvarex.llk.screen.LevelChoose;

import org.junit.Test;

import java.util.Arrays;

/** Target intro and guide, matching, score and targets, countdown, props and menu. */
public class GameplayTest {
    /**
     * Looks only at the screen root's direct children, so a guide nested deeper is not found; null
     * means the level shows no guide.
     */
    private static View guide(GameScreen s) {
        for (View v : s.getRoot().getChildren()) {
            if (v instanceof GuideView) {
                return v;
            }
        }
        return null;
    }

    /** A press seen by Gdx.input.isTouched (the guide's touch points read it), then a frame. */
    private static void press(GameTestSupport t, float x, float y) {
        Input input = Gdx.input;
        Gdx.input = new MockInput() {
            @Override
            public boolean isTouched(int pointer) {
                return true;
            }
        };
        t.down(x, y);
        Gdx.input = input;
        t.up(x, y);
        t.frame();
    }

    /**
     * Keeps only Block children, in child order; the tests use its size as the number of blocks
     * left on the board.
     */
    private static Array<GridGroup.Block> blocks(GridGroup g) {
        Array<GridGroup.Block> a = new Array<GridGroup.Block>();
        for (View v : g.getChildren()) {
            if (v instanceof GridGroup.Block) {
                a.add((GridGroup.Block) v);
            }
        }
        return a;
    }

    /**
     * Answers the prop button's count as text, for example "2" after one use when three were held,
     * so it is compared with strings.
     */
    private static String num(GameTestSupport t, String prop) {
        return ((UiLabelBMFont) ((ViewGroup) t.find(prop)).findViewByName("propNum")).getValue();
    }

    /** The target intro, then on levels 1..6 the guide; level 1's steps. */
    @Test
    public void targetIntroThenGuide() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = null;
        // Runs levels 7 down to 1, so the guide on screen after the loop is level 1's. Only level
        // 7 expects no guide.
        for (int n = 7; n > 0; n--) {
            s = t.startLevel(n);
            // At 2.1 s the target dialog is still up with showTarget false; by 2.6 s it has gone
            // and showTarget is true.
            t.step(2.1f);
            assertNotNull(s.findViewByName("StageTartgetDialog"));
            assertFalse(s.showTarget);
            t.step(.5f);
            assertNull(s.findViewByName("StageTartgetDialog"));
            assertTrue(s.showTarget);
            assertEquals(n < 7, guide(s) != null);
        }
        assertTrue(t.find("guideTxt_1_1").isVisible());
        t.tap("GuideConfirmBtn");
        t.step(.3f);
        View hand = t.find("guideGroup");
        // The hand first sits at (420, 488), the point pressed next to pick the guided block.
        assertEquals(420, hand.getX(), 0);
        assertEquals(488, hand.getY(), 0);
        // Each step's touch point reaches the board (the guided pair) and leads to the next step.
        press(t, 420, 488);
        // The first press selects the block at grid (7, 5), and the hand moves on to its partner
        // at (180, 270).
        assertTrue(at(s.getGridGroup(), 7, 5).isSelect());
        assertEquals(180, hand.getX(), 0);
        assertEquals(270, hand.getY(), 0);
        t.step(.2f);
        press(t, 180, 270);
        t.step(.4f);
        // Once the pair has cleared, grid cell (7, 5) is empty and the guide moves to its second
        // text.
        assertNull(at(s.getGridGroup(), 7, 5));
        assertTrue(t.find("guideTxt_1_2").isVisible());
        // This height is compared with level 6's second text below, so both texts must sit at the
        // same viewport y.
        float raised = t.pos(t.find("guideTxt_1_2")).y;

        // Level 6: the guided Add is free once; after it Add is charged, and at 0 the offer opens.
        GameData.propType[4] = 1;
        // Only one Add is held before the guided use, so a count still at 1 afterwards shows that
        // the guided use was free.
        s = t.startLevel(6);
        t.step(2.6f);
        t.tap("GuideConfirmBtn");
        t.step(.3f);
        // Each Add is expected to raise the step count by 5 once 1.7 s of its effect have run.
        int steps = Integer.parseInt(value(s, "step"));
        press(t, 407, 37);
        t.step(1.7f);
        assertEquals("" + (steps + 5), value(s, "step"));
        assertEquals(1, GameData.propType[4]);
        assertFalse(GameData.guideProp4);
        assertEquals(raised, t.pos(t.find("guideTxt_6_2")).y, 1e-3);
        t.tap("GuideConfirmBtn");
        t.step(.3f);
        assertNull(guide(s));
        // The second Add is charged: the count goes 1 to 0 and the steps end 10 above the start.
        t.tap("Prop4");
        t.step(1.7f);
        assertEquals("" + (steps + 10), value(s, "step"));
        assertEquals(0, GameData.propType[4]);
        // With no Add left, the tap opens the prop offer instead of using one.
        t.tap("Prop4");
        assertNotNull(t.find("StagePropGiftDialog"));
    }

    /** Select, clear a joined pair with its line, combo score, mismatch, redeal. */
    @Test
    public void matching() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = play(t, level("Candy", false));
        int steps = s.getGameCsvData().getStep();
        // The board is indexed b[column][row]. Row 0 has a pair of a at columns 1–2 and a pair of
        // b at 4–5. Row 1 reads c, e, empty, e, c from column 1.
        GridGroup.GridObject[][] b = deal(t, s, ".aa.bb", ".ce.ec");
        assertEquals(1, link(t, s, b[1][0], b[2][0]));
        assertFalse(b[2][0].hasParent());
        // The first pair scores 50 and the second, cleared next, 60, which makes 110.
        assertEquals("50", value(s, "score"));
        assertEquals("" + (steps - 1), value(s, "step"));
        assertEquals(1, link(t, s, b[4][0], b[5][0]));
        assertEquals("110", value(s, "score"));
        // A c and an e do not match: both stay on the board, the selection is dropped, no score is
        // added, and a step is still spent.
        assertEquals(-1, link(t, s, b[1][1], b[2][1]));
        assertTrue(b[2][1].hasParent());
        assertFalse(((GridGroup.Block) b[1][1]).isSelect());
        assertEquals("110", value(s, "score"));
        assertEquals("" + (steps - 3), value(s, "step"));
        // The two e blocks join across the empty column 3. The c blocks at columns 1 and 5 then
        // join through the cleared row. These two score 50 and 60 again, 220 in all, so the
        // mismatch broke the run of pairs.
        assertEquals(1, link(t, s, b[2][1], b[4][1]));
        assertEquals(1, link(t, s, b[1][1], b[5][1]));
        assertEquals("220", value(s, "score"));
        assertEquals("" + (steps - 5), value(s, "step"));
        // The empty board is dealt again from the level's map.
        assertEquals(s.getMapData().getBlock1().size, blocks(s.getGridGroup()).size);
    }

    /** Pairs of the given blocks, three to a row (".xx.yy.zz"), linked one by one. */
    private static void pairs(GameTestSupport t, GameScreen s, String kinds) {
        // Makes one row per three pairs, rounded up. For "abcd" that is 2 rows: ".aa.bb.cc" and
        // ".dd".
        String[] rows = new String[(kinds.length() + 2) / 3];
        // Without this fill the rows would start as null, and += would build "null.aa".
        Arrays.fill(rows, "");
        for (int p = 0; p < kinds.length(); p++) {
            rows[p / 3] += "." + kinds.charAt(p) + kinds.charAt(p);
        }
        GridGroup.GridObject[][] b = deal(t, s, rows);
        for (int p = 0; p < kinds.length(); p++) {
            // Pair p is in row p/3 at columns 1 + p%3*3 and 2 + p%3*3. For example, p = 4 uses row
            // 1, columns 4 and 5.
            assertEquals(1, link(t, s, b[1 + p % 3 * 3][p / 3], b[2 + p % 3 * 3][p / 3]));
        }
    }

    /**
     * True when the star image in holder starbg<i> shows; index 1 is the first star.
     */
    private static boolean star(GameTestSupport t, int i) {
        return ((ViewGroup) t.find("starbg" + i)).findViewByName("star").isVisible();
    }

    /** Score bar, targets counting down, then the bonus, stars, cake and the win. */
    @Test
    public void targetsBonusAndWin() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = play(t, level("Candy", false));
        // The clone keeps the starting target counts, whatever the screen later does with its own
        // array.
        int[] task = s.getGameCsvData().getTaskScore().clone();
        int[] stars = s.getGameCsvData().getStarScore();
        String kinds = "";
        for (int i = 0; i < task.length; i++) {
            for (int k = 0; k < task[i]; k += 2) {
                // Adds one letter per pair needed: a target of 6 gives three letters of its kind.
                // The letter is 'a' + candyType - 1, so type 1 gives 'a'.
                kinds += (char) ('a' + s.candyType[i] - 1);
            }
        }
        // Each target's view is named by its candy type number.
        ViewGroup target = (ViewGroup) t.find("" + s.candyType[0]);
        UiLabelBMFont left = (UiLabelBMFont) target.findViewByName("TargetNum");
        pairs(t, s, kinds.substring(0, 1));
        assertEquals("" + (task[0] - 2), left.getValue());
        // After 50 points the bar reads 50 / stars[0] * 0.25; with a first star at 1000 that is
        // 0.0125.
        assertEquals(50f / stars[0] * .25f, ((UiLoadingBar) t.find("loadBar")).getProgress(), 1e-4);
        assertFalse(s.bonusTime);
        pairs(t, s, kinds.substring(1));
        // Clearing every target starts the bonus, but the first star is not shown until it ends.
        assertTrue(s.bonusTime);
        assertTrue(target.findViewByName("finish").isVisible());
        assertFalse(star(t, 1));
        // Allows up to 1500 frames (25 s of game time) for the bonus to play out and the win
        // dialog to open.
        for (int i = 0; i < 1500 && s.findViewByName("StageWinDialog") == null; i++) {
            t.frame();
        }
        assertNotNull(s.findViewByName("StageWinDialog"));
        assertEquals("0", value(s, "step"));
        assertTrue(Integer.parseInt(value(s, "score")) > stars[0]);
        assertTrue(star(t, 1) && s.cake[0]);
        // Once its stars are shown, BACK leaves the win dialog (its reward and the way to the map)
        // and the game screen as they were.
        t.step(2);
        t.back();
        t.step(1);
        assertNotNull(s.findViewByName("StageWinDialog"));
        assertSame(s, t.screen());
        View music = s.findViewByName("set_music");
        // set_music is missing or hidden, so BACK did not open the settings menu over the win.
        assertTrue(music == null || !music.isVisible());
    }

    /** Steps run out with targets left (lose); seconds run out with a star (win). */
    @Test
    public void countdownDecides() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = play(t, level("Candy", false));
        // An a beside a b never matches, so each attempt only spends a step.
        GridGroup.GridObject[][] b = deal(t, s, ".ab");
        for (int i = s.getGameCsvData().getStep() - 1; i >= 0; i--) {
            assertEquals(-1, link(t, s, b[1][0], b[2][0]));
            assertEquals("" + i, value(s, "step"));
        }
        // The lose dialog is not open at the moment steps reach 0; it opens within the next 0.2 s.
        assertNull(s.findViewByName("StageLoseDialog"));
        t.step(.2f);
        assertNotNull(s.findViewByName("StageLoseDialog"));

        s = play(t, level("Score", true));
        int time = s.getGameCsvData().getTime();
        // On a timed level the step label shows the seconds left, starting at the level's time.
        assertEquals("" + time, value(s, "step"));
        while (!star(t, 1)) {
            // Deals and clears nine pairs at a time until the first star shows.
            pairs(t, s, "aaaaaaaaa");
        }
        int left = Integer.parseInt(value(s, "step"));
        assertTrue(left < time - 5);
        // Half a second before the clock ends there is no win. Within 2.5 s more the clock reads 0
        // and the win opens, because a star was reached.
        t.step(left - .5f);
        assertNull(s.findViewByName("StageWinDialog"));
        t.step(2.5f);
        assertEquals("0", value(s, "step"));
        assertNotNull(s.findViewByName("StageWinDialog"));
    }

    /** Props 1..4 on the board, the prop offer when none is left, the menu and exit. */
    @Test
    public void propsAndMenu() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = play(t, level("Candy", false));
        GridGroup g = s.getGridGroup();
        int n = blocks(g).size;
        // Prop1 clears one pair by itself: two blocks go, 50 points are scored and its count falls
        // to 2.
        t.tap("Prop1");
        assertEquals(n - 2, blocks(g).size);
        assertEquals("50", value(s, "score"));
        assertEquals("2", num(t, "Prop1"));
        idle(t, g);
        t.step(1.2f); // the pair's rising +50 takes taps until it goes
        n = blocks(g).size;
        t.tap("Prop2");
        assertTrue(s.use_prop2);
        // Prop2 stays armed until a block is tapped; the last block is used as the target.
        View x = blocks(g).peek();
        t.tap(x);
        t.step(1.3f);
        assertFalse(x.hasParent() || s.use_prop2);
        idle(t, g);
        // More than one block goes: the tapped block and at least one other.
        assertTrue(blocks(g).size < n - 1);
        assertEquals(2, GameData.propType[2]);
        n = blocks(g).size;
        // Prop3 shows the bottle and relays the board without clearing anything. Every block ends
        // at (gridX*60, gridY*72), so grid (3, 2) sits at (180, 144).
        t.tap("Prop3");
        assertTrue(t.find("bottle").isVisible());
        assertEquals("2", num(t, "Prop3"));
        idle(t, g);
        assertEquals(n, blocks(g).size);
        for (View v : g.getChildren()) {
            if (v instanceof GridGroup.Block) {
                assertEquals(((GridGroup.Block) v).getGridX() * 60, v.getX(), 0);
                assertEquals(((GridGroup.Block) v).getGridY() * 72, v.getY(), 0);
            }
        }
        int steps = Integer.parseInt(value(s, "step"));
        t.tap("Prop4");
        t.step(1.7f);
        assertEquals("" + (steps + 5), value(s, "step"));
        assertEquals("2", num(t, "Prop4"));
        // refresh makes the HUD read the count of 0 that was just set, so the next tap opens the
        // prop offer.
        GameData.propType[3] = 0;
        s.refresh();
        t.tap("Prop3");
        assertNotNull(t.find("StagePropGiftDialog"));
        t.tap("CloseBtn");
        t.step(1);
        // One second after CloseBtn the dialog layer is empty.
        assertFalse(s.getDialogRoot().hasChildren());
        t.tap("setting");
        t.step(.8f);
        t.tap("exitBtn");
        assertTrue(t.screen() instanceof LevelChoose);
    }
}
