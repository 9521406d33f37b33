package com.calvarex.gdx.game.scene2d;

/**
 * Hit-test mode: all = the view and its children, self = only the view, children = only its
 * children, none = neither.
 */
public enum Touchable {
    all, self, children, none
}
