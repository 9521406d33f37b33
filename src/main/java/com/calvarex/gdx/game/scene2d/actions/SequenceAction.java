package com.calvarex.gdx.game.scene2d.actions;

import com.badlogic.gdx.utils.Array;

/**
 * Runs its actions one after another; the next starts in the frame the previous one finishes.
 */
public class SequenceAction extends Action {
    private final Array<Action> actions = new Array<Action>();
    private int index;

    public void addAction(Action action) {
        actions.add(action);
    }

    @Override
    public boolean update(float delta) {
        while (index < actions.size) {
            Action action = actions.get(index);
            action.setView(getView());
            if (!action.update(delta)) {
                return false;
            }
            index++;
            delta = 0;
        }
        index = 0;
        return true;
    }
}
