package com.calvarex.gdx.game.scene2d.events;

/**
 * A touch as the screen hands it to listeners: its type, pointer, button, viewport position and
 * whether it is over the listener's view.
 */
public class InputEvent {
    public enum Type {
        touchDown, touchDragged, touchUp
    }

    private Type type;
    private float stageX, stageY;
    private int pointer, button;
    private boolean over;

    public InputEvent set(Type type, float stageX, float stageY, int pointer, int button, boolean over) {
        this.type = type;
        this.stageX = stageX;
        this.stageY = stageY;
        this.pointer = pointer;
        this.button = button;
        this.over = over;
        return this;
    }

    public Type getType() {
        return type;
    }

    /** Position in viewport coordinates (540x960, y up). */
    public float getStageX() {
        return stageX;
    }

    public float getStageY() {
        return stageY;
    }

    public int getPointer() {
        return pointer;
    }

    public int getButton() {
        return button;
    }

    /**
     * True when the view hit at this point is the listener's view or inside it (always on
     * touchDown; hit-tested again on touchUp; false on touchDragged).
     */
    public boolean isOver() {
        return over;
    }
}
