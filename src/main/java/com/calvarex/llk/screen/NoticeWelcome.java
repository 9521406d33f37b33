/*
 * Shows a notice image centred over an opaque black backdrop on a 540x960 viewport. After seven
 * seconds it replaces itself with the Welcome screen. The back key returns false, and the screen
 * disposes itself when hidden.
 */
package com.calvarex.llk.screen;

import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;

public class NoticeWelcome extends Screen {

    public NoticeWelcome(Game game) {
        super(game);

        setViewportSize(540, 960);

        UiColorRegion shadow = new UiColorRegion(this);
        shadow.setName("shadow");
        shadow.setColor(0, 0, 0, 1);
        shadow.setSize(540, 960);
        addView(shadow);

        UiImageView imageView = new UiImageView(this, "data/ui/welcome/gonggao.png");
        imageView.setAnchorCenter();
        // 270,480 is the centre of the 540x960 viewport; with a centred anchor, the image's middle
        // sits there.
        imageView.setPosition(270, 480);
        addView(imageView);

        // The timer is an action on the image: a 7 s delay, then a run that builds Welcome with
        // the same Game.
        imageView.addAction(action().sequence(
                action().delay(7, action().run(new Runnable() {

                    @Override
                    public void run() {
                        setScreen(new Welcome(getGame()));
                    }

                }))));
    }

    @Override
    public boolean keyBack() {
        return false;
    }

    @Override
    public void hide() {
        super.hide();

        dispose();
    }

    @Override
    public void show() {
        super.show();
    }
}
