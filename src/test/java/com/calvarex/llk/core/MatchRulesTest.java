package com.calvarex.llk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.llk.GameTestSupport;

import org.junit.Test;

/** Rules the game rests on: paths of at most two turns, ice, barriers, reshuffle, countdowns, stars. */
public class MatchRulesTest {
    /** Level n's game after its target intro (2.5 s). */
    public static GameScreen play(GameTestSupport t, int n) {
        GameScreen s = t.startLevel(n);
        t.step(2.6f);
        return s;
    }

    /** The first level from 7 on (no guide) of a target kind ("Candy", "Ice", "Score"), counting seconds or steps. */
    public static int level(String kind, boolean time) {
        for (int n = 7; ; n++) {
            PlayerInfo.level = n;
            GameCsvData d = new GameCsvData();
            if (d.getTarget().equals(kind) && d.getTime() != 0 == time) {
                return n;
            }
        }
    }

    /** Steps until the board takes taps again. */
    public static void idle(GameTestSupport t, GridGroup g) {
        for (int i = 0; i < 900 && !g.completeAction(); i++) {
            t.frame();
        }
    }

    /**
     * Empties the board once idle and deals rows, y = 0 first: 'a'.. a block of type 0..,
     * 'A'.. the same frozen, '#' a barrier, anything else empty. Returns the objects by [x][y].
     */
    public static GridGroup.GridObject[][] deal(GameTestSupport t, GameScreen s, String... rows) {
        GridGroup g = s.getGridGroup();
        idle(t, g);
        for (View v : new Array<View>(g.getChildren())) {
            if (v instanceof GridGroup.GridObject) {
                v.remove();
            }
        }
        GridGroup.GridObject[][] b = new GridGroup.GridObject[10][10];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                if (c == '#') {
                    b[x][y] = g.new Barrier(s);
                } else if (Character.isLetter(c)) {
                    GridGroup.Block k = g.new Block(s);
                    k.setType(Character.toLowerCase(c) - 'a');
                    k.setFrozen(Character.isUpperCase(c));
                    b[x][y] = k;
                } else {
                    continue;
                }
                b[x][y].setGridXY(x, y);
                b[x][y].toGridPosXY();
                g.addView(b[x][y]);
            }
        }
        return b;
    }

    /** Taps a (which gets selected) then b; the line strips drawn, or -1 when a stays on the board. */
    public static int link(GameTestSupport t, GameScreen s, View a, View b) {
        t.tap(a);
        t.step(.2f);
        assertTrue(((GridGroup.Block) a).isSelect());
        Vector2 p = t.pos(b);
        t.down(p.x, p.y);
        t.up(p.x, p.y);
        int n = 0;
        for (View v : s.getAnimateEffect().getChildren()) {
            n += v instanceof AnimateEffect.AnimateActor && v.getAnchorY() == 0 ? 1 : 0;
        }
        t.step(1.1f);
        return a.hasParent() ? -1 : n;
    }

    /** The block on a cell, or null. */
    public static GridGroup.Block at(GridGroup g, int x, int y) {
        for (View v : g.getChildren()) {
            if (v instanceof GridGroup.Block && ((GridGroup.Block) v).getGridX() == x && ((GridGroup.Block) v).getGridY() == y) {
                return (GridGroup.Block) v;
            }
        }
        return null;
    }

    public static String value(GameScreen s, String name) {
        return ((UiLabelBMFont) s.findViewByName(name)).getValue();
    }

    @Test
    public void pathsIceBarriersAndReshuffle() {
        GameTestSupport t = new GameTestSupport();
        GameScreen s = play(t, level("Ice", false));
        GridGroup g = s.getGridGroup();
        // Straight, one turn (a free corner), two turns (both corners taken).
        GridGroup.GridObject[][] b = deal(t, s, "", ".a...a");
        assertEquals(1, link(t, s, b[1][1], b[5][1]));
        b = deal(t, s, "", ".a", "", "", "....a");
        assertEquals(2, link(t, s, b[1][1], b[4][4]));
        b = deal(t, s, "", ".a..m", "", "", ".m..a");
        assertEquals(3, link(t, s, b[1][1], b[4][4]));
        // Only way round: the empty edge row; nothing goes outside the 10 x 10 board.
        b = deal(t, s, "", "mammmmmmam", "mmmmmmmmmm");
        assertEquals(3, link(t, s, b[1][1], b[8][1]));
        b = deal(t, s, "mm", "am", "mm", "am", "mm");
        assertEquals(-1, link(t, s, b[0][1], b[0][3]));
        // Barriers block paths; a failed pair costs a step and drops the selection.
        b = deal(t, s, "", "", "..#", ".#a#", "..#", "", ".....a");
        String steps = value(s, "step");
        assertEquals(-1, link(t, s, b[2][3], b[5][6]));
        assertEquals(Integer.parseInt(steps) - 1, Integer.parseInt(value(s, "step")));
        assertFalse(((GridGroup.Block) b[2][3]).isSelect());
        assertTrue(b[2][2].hasParent());
        // A frozen block cannot be picked; clearing a neighbour melts it (one off the ice target).
        b = deal(t, s, "", "", ".Baa....b");
        GridGroup.Block ice = (GridGroup.Block) b[1][2];
        t.tap(ice);
        t.step(.2f);
        assertFalse(ice.isSelect());
        UiLabelBMFont iceLeft = (UiLabelBMFont) ((ViewGroup) s.findViewByName("-1")).findViewByName("TargetNum");
        int ices = Integer.parseInt(iceLeft.getValue());
        assertEquals(1, link(t, s, b[2][2], b[3][2]));
        assertFalse(ice.isFrozen());
        assertEquals("" + (ices - 1), iceLeft.getValue());
        assertEquals(1, link(t, s, ice, b[8][2]));
        // A move with the bucket's first block counts even after its next one failed: no reshuffle.
        b = deal(t, s, "", ".a...a", "", "...#", "..#a#", "...#", "", ".cc");
        assertEquals(1, link(t, s, b[1][7], b[2][7]));
        assertFalse(s.bottle.isVisible());
        // With no pair left the board reshuffles until one exists; barriers stay.
        b = deal(t, s, "", ".#...#", "#a#.#b#", ".#...#", "", ".c.b.a", ".c");
        assertEquals(1, link(t, s, b[1][5], b[1][6]));
        assertTrue(s.bottle.isVisible());
        idle(t, g);
        assertFalse(s.bottle.isVisible());
        assertEquals(at(g, 3, 5).getType(), at(g, 5, 5).getType());
        assertEquals(at(g, 1, 2).getType(), at(g, 5, 2).getType());
        assertTrue(b[0][2].hasParent() && b[4][2].hasParent());
    }

    @Test
    public void countdownsAndStars() {
        GameTestSupport t = new GameTestSupport();
        // Stars (and cake steps) come only above each threshold.
        int score = level("Score", false);
        GameScreen s = t.startLevel(score);
        int[] star = s.starScore;
        int points = 0;
        for (int i = 0; i < 3; i++) {
            s.setBarProgress(star[i] - points, s.getGridGroup().new Block(s), null);
            assertFalse(s.Star[i].findViewByName("star").isVisible());
            s.setBarProgress(1, null, null);
            points = star[i] + 1;
            assertTrue(s.Star[i].findViewByName("star").isVisible() && s.cake[i]);
            t.step(1);
            if (i == 0) {
                assertEquals(.25f + .125f / (star[1] - star[0]), s.bar.getProgress(), 1e-4);
            }
        }
        // A pooled cake, once removed, leaves no pinned frame to the effect that reuses it.
        AnimateEffect e = s.getAnimateEffect();
        AnimateEffect.AnimateActor cake = e.showCakes(0, 0, 1);
        e.addView(cake);
        cake.setState(2);
        t.frame();
        cake.remove();
        View bomb = e.showBomb(0, 0, "E");
        e.addView(bomb);
        t.step(2);
        assertFalse(bomb.hasParent());
        // A level's map leaves no tileset texture behind.
        int textures = Texture.getNumManagedTextures();
        new MapData();
        assertEquals(textures, Texture.getNumManagedTextures());
        // Steps never go below 0; a score level with a star wins at 0, one without loses.
        s.setStep(1 - s.gameCsvData.getStep());
        s.setStep(-1);
        s.setStep(-1);
        assertEquals("0", value(s, "step"));
        t.step(1.3f);
        assertNotNull(s.findViewByName("StageWinDialog"));
        s = t.startLevel(score);
        s.setStep(-s.gameCsvData.getStep());
        t.step(1.3f);
        assertNotNull(s.findViewByName("StageLoseDialog"));
        // A target level in its bonus leaves the decision to the bonus.
        s = t.startLevel(level("Candy", false));
        s.bonusTime = true;
        s.setStep(-s.gameCsvData.getStep());
        t.step(1.3f);
        assertNull(s.findViewByName("StageLoseDialog"));
        // Seconds tick only once the targets are shown, and pause while +15 s counts up.
        s = t.startLevel(level("Score", true));
        int time = s.gameCsvData.getTime();
        t.step(2.1f);
        assertEquals("" + time, value(s, "step"));
        t.step(1.3f);
        assertEquals("" + (time - 1), value(s, "step"));
        s.stepUp();
        while (s.timeActor.hasActions()) {
            t.frame();
        }
        assertEquals("" + (time + 14), value(s, "step"));
    }
}
