/*
 * Checks the order in which RefreshInterface.refresh reaches the objects of a screen. Page, Group
 * and Leaf each add their name to the shared refreshed list when called. The expected order is the
 * screen when it is Refreshable, then the root views depth-first in the order they were added (a
 * parent before its children), then the dialogs.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertEquals;

import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RefreshInterfaceTest {
    /**
     * Written by every inner class below; JUnit makes a new test instance for each test, so each
     * one starts with an empty list.
     */
    private final List<String> refreshed = new ArrayList<String>();

    private class Page extends Screen implements RefreshInterface.Refreshable {
        Page() {
            super(new Game());
        }

        public void refresh() {
            refreshed.add("screen");
        }
    }

    /**
     * Children are added in the order given, and that order fixes where their names show up in the
     * list.
     */
    private class Group extends ViewGroup implements RefreshInterface.Refreshable {
        private final String name;

        Group(Screen screen, String name, View... children) {
            super(screen);
            this.name = name;
            for (View child : children)
                addView(child);
        }

        public void refresh() {
            refreshed.add(name);
        }
    }

    private class Leaf extends View implements RefreshInterface.Refreshable {
        private final String name;

        Leaf(Screen screen, String name) {
            super(screen);
            this.name = name;
        }

        public void refresh() {
            refreshed.add(name);
        }
    }

    /** Fills the root with refreshable and plain views, and one dialog. */
    private void fill(Screen s) {
        s.addView(new Group(s, "group", new Leaf(s, "leaf"), new Group(s, "inner", new Leaf(s, "innerLeaf"))));
        // This group is not Refreshable itself, yet its child is still expected to be reached.
        ViewGroup plain = new ViewGroup(s);
        plain.addView(new Leaf(s, "inPlainGroup"));
        s.addView(plain);
        // A plain View records nothing and must not break the walk.
        s.addView(new View(s));
        // Added with addDialog rather than addView, so it is expected after all root views.
        s.addDialog(new Group(s, "dialog", new Leaf(s, "dialogLeaf")));
    }

    @Test
    public void refreshReachesScreenThenRootTreeThenDialogs() {
        Screen page = new Page();
        fill(page);
        RefreshInterface.refresh(page);
        assertEquals(Arrays.asList("screen", "group", "leaf", "inner", "innerLeaf", "inPlainGroup",
                "dialog", "dialogLeaf"), refreshed);
    }

    @Test
    public void plainScreenStillRefreshesItsViews() {
        // A plain Screen is not Refreshable, so "screen" is missing from the expected list while
        // every view is still refreshed.
        Screen screen = new Screen(new Game());
        fill(screen);
        RefreshInterface.refresh(screen);
        assertEquals(Arrays.asList("group", "leaf", "inner", "innerLeaf", "inPlainGroup", "dialog",
                "dialogLeaf"), refreshed);
    }
}
