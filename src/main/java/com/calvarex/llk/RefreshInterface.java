/*
 * Calls refresh on every Refreshable in a screen's view tree. The screen itself goes first, then
 * its main root, then its dialog root, each walked depth-first in child order.
 */
package com.calvarex.llk;

import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;

public class RefreshInterface {
    public interface Refreshable {
        /* Refresh view */
        void refresh();
    }

    public static void refresh(Screen screen) {
        if (screen instanceof Refreshable)
            ((Refreshable) screen).refresh();
        refresh(screen.getRoot());
        refresh(screen.getDialogRoot());
    }

    public static void refresh(ViewGroup actor) {
        if (actor instanceof Refreshable)
            ((Refreshable) actor).refresh();
        Array<View> views = actor.getChildren();
        for (int i = 0, n = views.size; i < n; i++) {
            View child = views.get(i);
            // A group is recursed into, so its own refresh runs before its children's; leaf views
            // are refreshed directly.
            if (child instanceof ViewGroup)
                refresh((ViewGroup) child);
            else if (child instanceof Refreshable)
                ((Refreshable) child).refresh();
        }
    }
}
