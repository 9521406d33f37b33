package com.calvarex.gdx.game.scene2d.events;

/**
 * A touch as the screen hands it to listeners: its type, pointer, button and viewport position.
 */
public class InputEvent {
    public enum Type {
        touchDown, touchDragged, touchUp
    }

    private Type type;
    private float stageX, stageY;
    private int pointer, button;

    public InputEvent set(Type type, float stageX, float stageY, int pointer, int button) {
        this.type = type;
        this.stageX = stageX;
        this.stageY = stageY;
        this.pointer = pointer;
        this.button = button;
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
}
