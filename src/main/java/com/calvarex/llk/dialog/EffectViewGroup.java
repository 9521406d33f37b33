/*
 * Adds nothing to ViewGroup; the constructor only passes the screen to its parent.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;

public class EffectViewGroup extends ViewGroup {

    public EffectViewGroup(Screen screen) {
        super(screen);
    }

}
