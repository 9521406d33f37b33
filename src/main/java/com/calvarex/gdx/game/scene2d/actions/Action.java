package com.calvarex.gdx.game.scene2d.actions;

import com.calvarex.gdx.game.scene2d.View;

/**
 * A step run once per frame by the view it was added to, until update returns true. An action
 * that has finished starts over when it is updated again (forever, repeat).
 */
public abstract class Action {
    private View view;
    private String name;

    /** Advances the action; true = finished. */
    public abstract boolean update(float delta);

    /** The view the action was added to (set by View.addAction and by the composite actions). */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
