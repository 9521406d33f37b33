/*
 * Shows a parsed UI widget as a dialog over a dimmed backdrop. It scales in and out like the other
 * effect dialogs, but uses the widget itself as the animated root and does not re-centre it. The
 * shadow fades to 0.7 alpha while the widget scales from 0.7 to 1 over 0.3 s. remove(Runnable)
 * fades and shrinks them back, hides the dialog after 0.3 s, detaches it and runs the callback.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;

public class EffectDialog2 extends EffectViewGroup {
    protected final UiWidget widget;

    public EffectDialog2(Screen screen, String uiPath){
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
        // The widget is named "root" so that remove(Runnable) can find it by that name.
        ViewGroup root = widget;
        root.setName("root");
        root.setScale(0.7f, 0.7f);
        root.addView(widget);
        root.addAction(action().scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut));
        addView(root);
    }


    public void remove(final Runnable runnable) {
        findViewByName("shadow").addAction(action().alpha(0f, 0.3f));
        findViewByName("root").addAction(action().scaleTo(0.7f, 0.7f, 0.3f, Interpolation.swingIn));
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
        // Returns false while an action is still running, so a call during the entrance or exit
        // animation is ignored.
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
