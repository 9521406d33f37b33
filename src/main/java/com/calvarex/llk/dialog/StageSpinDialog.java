/*
 * Runs a lucky wheel with eight award slots whose type, weight and amount come from the CSV data.
 * Each start costs 15 coins unless GameData.freeSpin is set, and any start click clears that flag.
 * roadStart draws a weighted slot, credits its award to GameData at once, spins the road view to
 * stop on that slot, and then shows a dimmed prize overlay for two seconds. While the road is
 * rotating, every click is ignored. refresh() keeps the start button's price label and free marker
 * in step with freeSpin.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.llk.GameData;
import com.calvarex.llk.LLK;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;

public class StageSpinDialog extends EffectDialog1 implements RefreshInterface.Refreshable {

    EffectSystem effectSystem;
    UiImageView road, lightFg, getTxt;
    UiImageView[] award;
    UiLabelBMFont bmFont;
    /**
     * These arrays are indexed by slot 0 to 7, so each needs at least eight entries, or the
     * constructor loop fails.
     */
    int[] spinType;
    int[] probability;
    int[] count;
    /**
     * The sum of the eight weights, built in the constructor; it is the upper bound of the random
     * draw in roadStart.
     */
    int probabilityCount;

    public StageSpinDialog(Screen screen) {
        super(screen, "data/ui/Spin.json");
        setName("StageSpinDialog");


        UiButton CloseBtn = (UiButton) widget.findViewByName("CloseBtn");
        UiButton startBtn = (UiButton) widget.findViewByName("startBtn");

        CloseBtn.addListener(listener);
        startBtn.addListener(listener);

        UiImageView title = (UiImageView) widget.findViewByName("title");
        // The title moves up 10 and back down over one second, repeating forever.
        title.addAction(action().forever(action().sequence(action().moveBy(0, 10, 0.5f), action().moveBy(0, -10, 0.5f))));
        road = (UiImageView) widget.findViewByName("road");
        award = new UiImageView[8];
        // Acts as a template copied into each slot's amount label, and is itself the price label
        // on the start button.
        bmFont = new UiLabelBMFont(getScreen());
        bmFont.setBitmapFont("data/ui/LevelChoose/txt.fnt");
        bmFont.setAnchor(0.5f, 0.5f);
        spinType = LLK.csvData.getSpinType();
        probability = LLK.csvData.getProbability();
        count = LLK.csvData.getSpinCount();

        for (int i = 0; i < 8; i++) {
            award[i] = (UiImageView) road.findViewByName("award_" + i);
            award[i].setSize(100, 100);
            // A type of 3 or more maps to a prop icon two lower (type 4 shows props_2.png). Type 1
            // is a gem, switching to the diamond picture at 100 or more. Anything else shows a
            // heart.
            if (spinType[i] >= 3) {
                award[i].setImage("data/ui/GameScreen/props_" + (spinType[i] - 2) + ".png");
            }else if (spinType[i] == 1){
                award[i].setImage("data/ui/LevelChoose/icons_gem_1.png");
                if (count[i] >= 100) {
                    award[i].setImage("data/ui/LevelChoose/mall_diamond4.png");
                }
            }else{
                award[i].setImage("data/ui/LevelChoose/heartsp.png");
            }
            UiLabelBMFont num = bmFont.copy();
            num.setValue("+" + count[i]);
            award[i].addView(num);
            num.setScale(1.5f);
            probabilityCount += probability[i];
        }

        getTxt = (UiImageView) widget.findViewByName("getTxt");

        lightFg = (UiImageView) widget.findViewByName("lightFg");
        lightFg.addAction(action().forever(action().rotateBy(100, 1)));
        lightFg.setTouchable(Touchable.all);
        lightFg.addListener(listener);
        bmFont.moveBy(7,-17);
        // Reads 0 when free and 15 otherwise, matching the cost charged in the listener.
        bmFont.setValue((GameData.freeSpin ? 0 : 15) + "");
        startBtn.addView(bmFont);
        widget.findViewByName("mianfei").setVisible(GameData.freeSpin);

        playSound(GameCsvData.getAudioPath(7));

    }

    private ClickListener listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, View target, float x, float y) {
            // Blocks every button, close included, until all road actions finish.
            if (road.hasActions()) {
                return;
            }
            String name = target.getName();
            if ("CloseBtn".equals(name)) {//关闭
                remove();
            } else if ("startBtn".equals(name)) {
                if (GameData.freeSpin) {
                    roadStart();
                }else{
                    // Exactly 15 coins is enough; with fewer, no spin starts and a
                    // StageGiftBagDialog of type 2 opens instead.
                    if (GameData.Coin >= 15) {

                        GameData.Coin -= 15;
                        RefreshInterface.refresh(getScreen());
                        playSound(GameCsvData.getAudioPath(37));
                        roadStart();
                    }else{
                        addDialog(new StageGiftBagDialog(getScreen(), 2));
                    }
                }
                // Reached on every start click, so a free spin is used up once.
                GameData.freeSpin = false;

            }
        }
    };

    private void roadStart() {
            if (!road.hasActions()) {
                // Java's % keeps the sign, so the accumulated negative rotation gives a value
                // between -360 and 360.
                final float startRotation = road.getRotation() % 360;
                float rotate = 0;
                // The slot boundaries are fixed cumulative limits, not the CSV weights;
                // probabilityCount only sets the range. For example, a draw of 100 is over 90 and
                // at most 115, giving slot 2, and every draw over 206 gives slot 7.
                final int random = MathUtils.random(1, probabilityCount);
                final int type;
                if (random <= 30) {
                    type = 0;
                } else if (random <= 90) {
                    type = 1;
                } else if (random <= 115) {
                    type = 2;
                } else if (random <= 125) {
                    type = 3;
                } else if (random <= 170) {
                    type = 4;
                } else if (random <= 205) {
                    type = 5;
                } else if (random <= 206) {
                    type = 6;
                } else {
                    type = 7;
                }
                System.out.println("random---" + random + "type---" + type % 8);
                final UiColorRegion colorRegion = new UiColorRegion(getScreen());
                colorRegion.setColor(0, 0, 0, 0.7f);
                final UiImageView awardImg = award[type % 8].copy();
                awardImg.setRotation(0);
                awardImg.setPosition(lightFg.getX(), lightFg.getY());
                awardImg.setVisible(false);
                // The award copy starts hidden at one-tenth scale and grows only when it is
                // revealed.
                awardImg.setScale(0.1f);

                addView(awardImg);
                playSound(GameCsvData.getAudioPath(38));
                // 6-7 full turns, ending on the chosen slot (45 degrees each) with a small random offset
                rotate = MathUtils.random(6, 7) * 360 - type * 45 - 22.5f - MathUtils.random(-15f, 15f) + startRotation;
                // Durations are rotate/600 seconds. For slot 2 with six turns, no jitter and a
                // start of 0, rotate is 2160 - 90 - 22.5 = 2047.5, so the spin lasts about 3.41 s
                // and this sound plays after about 1.02 s.
                road.addAction(action().delay(rotate / 600 * 0.3f, action().run(new Runnable() {
                    @Override
                    public void run() {
                        playSound(GameCsvData.getAudioPath(39));
                    }
                })));
                // pow2 interpolation eases the spin in and out over the same duration that the
                // reveal below waits for.
                road.addAction(action().rotateBy(-rotate, rotate / 600, Interpolation.pow2));
                road.addAction(action().delay(rotate / 600, action().run(new Runnable() {
                    @Override
                    public void run() {
                        // The dim layer is added first, with the light, text and award added after
                        // it.
                        addView(colorRegion);
                        addView(lightFg);
                        addView(getTxt);
                        addView(awardImg);
                        lightFg.setVisible(true);
                        getTxt.setVisible(true);
                        awardImg.setVisible(true);

                        // After two seconds the award copy and dim layer are removed, while
                        // lightFg and getTxt stay attached but hidden for the next spin.
                        lightFg.addAction(action().delay(2, action().run(new Runnable() {
                            @Override
                            public void run() {
                                lightFg.setVisible(false);
                                getTxt.setVisible(false);
                                awardImg.remove();
                                colorRegion.remove();
                            }
                        })));
                        // Slots 1, 3 and 6 are the coin awards in the switch below, and they grow
                        // only to 0.8.
                        if (type == 1 || type == 3 || type == 6) {
                            awardImg.addAction(action().scaleTo(0.8f, 0.8f, 0.2f));
                        }else{
                            awardImg.addAction(action().scaleTo(1.0f, 1.0f, 0.2f));
                        }
                        RefreshInterface.refresh(getScreen());
                    }
                })));
                // The award is credited as soon as the spin starts, before the animation ends.
                // Rewards are keyed by slot index, not by spinType, so slot 2 always adds count[2]
                // to propType[4].
                switch (type) {
                    case 1:
                        GameData.Coin += count[type];
                        break;
                    case 2:
                        GameData.propType[4] += count[type];
                        break;
                    case 3:
                        GameData.Coin += count[type];;
                        break;
                    case 4:
                        GameData.addEnergy(count[type]);
                        break;
                    case 5:
                        GameData.propType[3] += count[type];
                        break;
                    case 6:
                        GameData.Coin += count[type];
                        break;
                    case 7:
                        GameData.propType[2] += count[type];
                        break;
                    case 0:
                        GameData.propType[1] += count[type % 8];
                        break;
                }

            }
    }

    /**
     * Called through RefreshInterface after coin or free-spin changes, so the label and the
     * mianfei marker follow GameData.freeSpin.
     */
    @Override
    public void refresh() {
        bmFont.setValue((GameData.freeSpin ? 0 : 15) + "");
        widget.findViewByName("mianfei").setVisible(GameData.freeSpin);
    }
}
