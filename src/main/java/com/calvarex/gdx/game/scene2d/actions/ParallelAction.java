/*
 * Updates each unfinished child every frame with the parallel's view and delta. Per-index flags
 * stop finished children from being updated again. Once all are done, the flags are cleared so the
 * group can run again.
 */
package com.calvarex.gdx.game.scene2d.actions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;

/**
 * Runs its actions together; finishes when all of them have finished.
 */
public class ParallelAction extends Action {
    private final Array<Action> actions = new Array<Action>();
    private final BooleanArray finished = new BooleanArray();

    public void addAction(Action action) {
        actions.add(action);
        finished.add(false);
    }

    @Override
    public boolean update(float delta) {
        // With no actions, done stays true and the group finishes on its first update.
        boolean done = true;
        for (int i = 0; i < actions.size; i++) {
            if (!finished.get(i)) {
                Action action = actions.get(i);
                action.setView(getView());
                finished.set(i, action.update(delta));
                done &= finished.get(i);
            }
        }
        if (done) {
            for (int i = 0; i < finished.size; i++) {
                finished.set(i, false);
            }
        }
        return done;
    }
}
