/*
 * Shows a parsed UI widget as a dialog over a dimmed backdrop. It slides in from a position offset
 * 1280 units on y and slides back by the same distance when removed. Both constructors build the
 * same views: a full-viewport shadow fading to 0.7 alpha and a centred root group that holds the
 * widget. remove(Runnable) fades the shadow, moves root away, hides the dialog after 0.3 s,
 * detaches it and then runs the callback. remove() starts that sequence only when no action is
 * running.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;

public class EffectDialog3 extends EffectViewGroup {
    protected final UiWidget widget;

    public EffectDialog3(Screen screen, String uiPath, Runnable runnable){
        super(screen);
        final float width = getViewportWidth();
        final float height = getViewportHeight();

        UiColorRegion shadow = new UiColorRegion(screen);
        shadow.setName("shadow");
        shadow.setColor(0, 0, 0, 0);
        shadow.setSize(width, height);
        shadow.addAction(action().alpha(0.7f, 0.3f));
        addView(shadow);

        widget  = new UiParser(screen).parseWidgetByJson(uiPath);
        // Shifts the widget back by half the viewport so that it still covers the screen inside
        // root, which is placed at the viewport centre.
        widget.setPosition(-width * 0.5f, -height * 0.5f);
        ViewGroup root = new ViewGroup(screen);
        root.setName("root");
        root.setAnchor(0.5f, 0.5f);
        root.setPosition(width * 0.5f, height * 0.5f);
        // The moveTo target is the centre, but the action only runs on later frames. The moveBy
        // below first offsets root by 1280 units on y, and the animation then brings it back to
        // the centre.
        root.addAction(action().moveTo(width * 0.5f, height * 0.5f, 0.3f, Interpolation.swingOut));
        root.moveBy(0, 1280f);
        root.addView(widget);
        addView(root);
    }
    public EffectDialog3(Screen screen, String uiPath){
        super(screen);
        final float width = getViewportWidth();
        final float height = getViewportHeight();

        UiColorRegion shadow = new UiColorRegion(screen);
        shadow.setName("shadow");
        shadow.setColor(0, 0, 0, 0);
        shadow.setSize(width, height);
        shadow.addAction(action().alpha(0.7f, 0.3f));
        addView(shadow);

        widget  = new UiParser(screen).parseWidgetByJson(uiPath);
        widget.setPosition(-width * 0.5f, -height * 0.5f);
        ViewGroup root = new ViewGroup(screen);
        root.setName("root");
        root.setAnchor(0.5f, 0.5f);
        root.setPosition(width * 0.5f, height * 0.5f);
        root.addAction(action().moveTo(width * 0.5f, height * 0.5f, 0.3f, Interpolation.swingOut));
        root.moveBy(0, 1280f);
        root.addView(widget);
        addView(root);
    }


    public void remove(final Runnable runnable) {
        findViewByName("shadow").addAction(action().alpha(0f, 0.3f));
        // Moves relative to root's current place, so an exit that starts at the centre ends 1280
        // units below it on y, the opposite side from the entry offset.
        findViewByName("root").addAction(action().moveBy(0, -1280f, 0.3f, Interpolation.swingIn));
        addAction(action().sequence(action().delay(0.3f),
                        action().hide(), action().delay(0f),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                superRemove();
                                runnable.run();
                            }
                        }))
        );
    }

    @Override
    public boolean remove() {
        // Returns false while the entrance slide or any other action is still running.
        if(hasActions()){
            return false;
        }else{
            remove(new Runnable() {
                @Override
                public void run() {
                    superRemove();
                }
            });
        }

        return true;
    }

    protected void superRemove(){
        super.remove();
    }
}
