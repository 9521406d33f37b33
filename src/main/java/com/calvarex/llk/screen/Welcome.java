/*
 * Loading screen: it queues every ".mp3" under "data/audio" in its own AssetManager, then shows a
 * bouncing title, a progress bar, a support label and a looping particle effect. One second after
 * the bar is set up, a per-frame action on the bar drives loading and mirrors the progress. When
 * loading completes, each sound is registered with the Game under its path and the screen switches
 * to LevelChoose. The sounds must be queued in the constructor before that action first calls
 * update.
 */
package com.calvarex.llk.screen;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.actions.Action;
import com.calvarex.gdx.game.scene2d.actions.SequenceAction;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabel;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiLoadingBar;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.scene2d.views.ParticleView;
import com.calvarex.gdx.game.sdk.Sdk;

public class Welcome extends Screen {

    AssetManager assetManager;
    UiLoadingBar bar;
    UiImageView title;
    UiLabel userIdLabel;
    UiLabelBMFont kefu;
    public Welcome(Game game) {
        super(game);

        // A private manager, created first because both the queueing below and the bar's update
        // action use it.
        assetManager = new com.badlogic.gdx.assets.AssetManager();

        setViewportSize(540, 960);

        UiWidget uiWidget = new UiParser(this).parseWidgetByJson("data/ui/Welcome.json");

        title = (UiImageView) uiWidget.findViewByName("Image_52");
        title.setSize(621, 180);
        title.setPosition(270, 800);
        title.setScale(0.8f);

        // Title bounce: drop from y 800 to 700 in 0.3 s, rise to 750 in 0.2 s, fall back to 700 in
        // 0.15 s, pause 0.1 s, then run an endless scale action.
        SequenceAction sequence = new SequenceAction();
        sequence.addAction(action().moveTo(270, 700, 0.3f, Interpolation.exp5In));
        sequence.addAction(action().moveTo(270, 750, 0.2f, Interpolation.exp5Out));
        sequence.addAction(action().moveTo(270, 700, 0.15f, Interpolation.exp5In));
        sequence.addAction(action().delay(0.1f));
        sequence.addAction(action().forever(
                action().sequence(
                        action().scaleTo(0.8f, 0.8f, 1))));
        title.addAction(sequence);

        UiImageView barFrame = (UiImageView) uiWidget.findViewByName("BarFrame");
        bar = (UiLoadingBar) barFrame.findViewByName("Bar");
        // Starts empty so the bar shows zero during the one-second delay before loading is driven.
        bar.setProgress(0);
        bar.moveBy(0, -2);
        bar.setShape(UiLoadingBar.Shape.linear);

        addView(uiWidget);

        // AssetManager only loads while update() is called, so no sound loads until this delayed
        // action installs the per-frame loop.
        bar.addAction(action().delay(1, action().run(new Runnable() {

            @Override
            public void run() {
                bar.addAction(new Action() {

                    // Progress is read before update(), so each frame shows the state from the
                    // previous step. Returning false keeps the action alive; on the frame update()
                    // reports completion, the sounds are registered and the screen changes.
                    @Override
                    public boolean update(float delta) {
                        bar.setProgress(assetManager.getProgress());
                        if (assetManager.update()) {
                            // Lists the same directory that was queued in the constructor, so
                            // every path passed to get() was loaded. libGDX's get() throws for a
                            // path that is not loaded.
                            FileHandle[] list = Gdx.files.internal("data/audio").list(".mp3");
                            for (FileHandle f : list) {
                                getGame().setAsset(assetManager.get(f.path(), Sound.class), f.path(), Sound.class, Files.FileType.Internal);
                            }
                            bar.setScreen(new LevelChoose(getGame(), false));
                            return false;
                        }
                        return false;
                    }
                });
            }
        })));

        kefu = new UiLabelBMFont(this);
        kefu.setBitmapFont("data/font/paytxt.fnt");
        kefu.setPosition(270, 40);
        kefu.setColor(Color.BLACK);
        kefu.setAnchor(0.5f, 0.5f);
        kefu.setScale(0.6f);
        addView(kefu);

        // The lookup works only because the parsed layout, which contains "Bg", was added to the
        // screen earlier.
        UiImageView bg = (UiImageView) findViewByName("Bg");
        bg.setImage("data/ui/welcome/bg.png");

        userIdLabel = new UiLabel(this);
        userIdLabel.setPosition(5, 930);
        userIdLabel.setAnchor(0, 0.5f);
        userIdLabel.setFontSize(26);
        userIdLabel.setColor(0,0,0,1);
        userIdLabel.setVisible(true);
        addView(userIdLabel);

        //一起加载声音
        FileHandle[] list = Gdx.files.internal("data/audio").list(".mp3");
        // Skips paths this manager already holds, so each sound is queued once. These paths are
        // exactly the ones fetched when loading completes.
        for (FileHandle f : list) {
            if (!assetManager.isLoaded(f.path(), Sound.class)) {
                assetManager.load(f.path(), Sound.class);
            }
        }

        ParticleView particleView = new ParticleView(this);
        particleView.play("data/effect/tx_32");
        particleView.setPosition(270, 780);
        particleView.setAutoLoopListener();
        addView(particleView);
    }

    /**
     * An empty id shows the literal text "null" after the label prefix instead of leaving it
     * blank.
     */
    private void initUserId() {
        if (Sdk.pay.getUserId().length() > 0) {
            userIdLabel.setValue("用户id：" + Sdk.pay.getUserId());
        } else {
            userIdLabel.setValue("用户id：null");
        }
    }

    @Override
    public boolean keyBack() {
        return false;
    }

    @Override
    public void hide() {
        super.hide();

        // Disposes as soon as the screen is hidden, which releases it once LevelChoose takes over.
        dispose();
    }

    @Override
    public void show() {
        super.show();
    }
}
