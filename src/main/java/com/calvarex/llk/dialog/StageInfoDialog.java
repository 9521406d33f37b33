/*
 * Shows the pre-level dialog over the level chooser: the current level in the title, earned stars,
 * the level goal, four prop purchase buttons and a start button. Prop buttons unlock one per level
 * from 3 to 6. Each spends coins from GameData and raises the matching propType count, or opens
 * the type 2 gift pack when coins fall short. Start spends one energy and plays a life-image
 * animation that ends by switching to a GameScreen; with no energy it offers the type 1 gift pack
 * instead. refresh() rewrites the four prop counts; it runs at the end of construction, and the
 * listener calls RefreshInterface.refresh after each purchase.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.MathUtils;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.actions.SequenceAction;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.GameData;
import com.calvarex.llk.LLK;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.AnimateEffect;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.dialog.jifei.PayGroup;
import com.calvarex.llk.screen.LevelChoose;

public class StageInfoDialog extends EffectDialog1 implements RefreshInterface.Refreshable{
	
	UiButton StartBtn;
	/**
	 * Holds the screen passed in, cast to LevelChoose, so construction throws ClassCastException
	 * for any other screen. It supplies the animate and effect systems.
	 */
	LevelChoose levelChoose;
	
	UiButton Prop1Btn;
	UiButton Prop2Btn;
	UiButton Prop3Btn;
	UiButton Prop4Btn;
	UiButton Prop1;
	UiButton Prop2;
	UiButton Prop3;
	UiButton Prop4;
	UiImageView BottomFrame;
	/**
	 * Drives the PayGroup flag, the pay texts and the show event; the constructor always leaves it
	 * false.
	 */
	boolean isPay = false;

	/**
	 * Flying energy image. While it has actions, a start animation is running.
	 */
	UiImageView life;
	
	AnimateEffect animateEffect;

	private ClickListener listener = new ClickListener() {
		public void clicked(InputEvent event, View v, float x, float y) {
			String name = v.getName();
            if ("CloseBtn".equals(name)) {
                remove();
                return;
            }
            if ("StartBtn".equals(name)) {
                // Blocks a second start while the first is animating; otherwise energy would be
                // cut twice and two screen switches queued.
                if (life.hasActions()) {
                    return;
                }
                if (GameData.getEnergy() > 0) {
                    lifeEffect();
                    return;
                }else if (GameData.getEnergyMax()==10){
					return;
				}
                addPrompt(new StageGiftBagDialog(getScreen(), 1));
                return;
            }
            // Props 1 to 4 cost 12, 15, 12 and 20 coins. Example: with 14 coins, Prop1 leaves 2
            // coins and adds one to propType[1], while Prop2 opens the type 2 gift pack and spends
            // nothing.
            if ("Prop1Btn".equals(name)) {
                if (GameData.Coin >= 12) {
                    GameData.Coin -= 12;
                    GameData.propType[1]++;
                    playSound(GameCsvData.getAudioPath(37));
                    RefreshInterface.refresh(getScreen());
                    return;
                }
                addDialog(new StageGiftBagDialog(getScreen(), 2));
                return;
            }
            if ("Prop2Btn".equals(name)) {
                if (GameData.Coin >= 15) {
                    GameData.Coin -= 15;
                    GameData.propType[2]++;
                    playSound(GameCsvData.getAudioPath(37));
                    RefreshInterface.refresh(getScreen());
                    return;
                }
                addDialog(new StageGiftBagDialog(getScreen(), 2));
                return;
            }
            if ("Prop3Btn".equals(name)) {
                if (GameData.Coin >= 12) {
                    GameData.Coin -= 12;
                    GameData.propType[3]++;
                    playSound(GameCsvData.getAudioPath(37));
                    RefreshInterface.refresh(getScreen());
                    return;
                }
                addDialog(new StageGiftBagDialog(getScreen(), 2));
                return;
            }
            if ("Prop4Btn".equals(name)) {
                if (GameData.Coin >= 20) {
                    GameData.Coin -= 20;
                    GameData.propType[4]++;
                    playSound(GameCsvData.getAudioPath(37));
                    RefreshInterface.refresh(getScreen());
                    return;
                }
                addDialog(new StageGiftBagDialog(getScreen(), 2));
            }
		}
	};
	
	public StageInfoDialog(Screen screen) {
		super(screen , "data/ui/StageInfo.json");
		setName("StageInfoDialog");
		levelChoose = (LevelChoose) screen;

		// For levels above 3, a roll of 5 to 10 sets isPay true and a roll of 1 to 4 sets it
		// false.
		if (PlayerInfo.level>3) {
			int roll = MathUtils.random(1,10);
			boolean show = true;
			if (roll>4) {

			}else {
				show = false;
			}
			isPay = show;
		}
		// isPay is then set to false whatever the roll gave, so PayGroup receives false and the
		// isPay blocks below are skipped.
		isPay = false;
		PayGroup payGroup = new PayGroup(getScreen(), 8, isPay);
		widget.addView(payGroup);

		life = (UiImageView) widget.findViewByName("life");
		life.setVisible(false);

        // levelstar is indexed by the level, so the array must reach the current level. num stars
        // show Star1 to Starnum; for example, 2 shows Star1 and Star2. With zero, StarBg keeps its
        // layout visibility.
        int num = GameData.levelstar[PlayerInfo.level];
        if (num > 0) {
            widget.findViewByName("StarBg").setVisible(true);
            for (int i = 1; i <= num; i++) {
                final UiImageView starBg = (UiImageView) widget.findViewByName("StarBg");
                starBg.findViewByName("Star" + i).setVisible(true);
            }
        }

		final UiImageView queding = (UiImageView) widget.findViewByName("startTxt");
		if (isPay) {
			int status = Sdk.pay.getPayLevel();
            if (status == 0) {
                widget.findViewByName("queding_0").setVisible(true);
				queding.setVisible(false);
                findViewByName("payTxt_0").setVisible(true);
            } else {
                findViewByName("payTxt").setVisible(true);
            }
        }
		
		// The bottom frame starts hidden and 65 units low. After 0.3 s it appears and slides up 65
		// units over 0.2 s, back to its layout position; remove() reverses the slide.
		BottomFrame = (UiImageView) widget.findViewByName("BottomFrame");
		BottomFrame.setVisible(false);
		BottomFrame.moveBy(0, -65);
		BottomFrame.addAction(action().delay(0.3f, action().run(new Runnable() {
			@Override
			public void run() {
				BottomFrame.setVisible(true);
				BottomFrame.addAction(action().moveBy(0, 65, 0.2f));
			}
		})));
		
		Prop1Btn = (UiButton) widget.findViewByName("Prop1Btn");
		Prop2Btn = (UiButton) widget.findViewByName("Prop2Btn");
		Prop3Btn = (UiButton) widget.findViewByName("Prop3Btn");
		Prop4Btn = (UiButton) widget.findViewByName("Prop4Btn");
        // From level 7 the listener is attached to all four buttons. The blocks below unlock one
        // button each at levels 3 to 6, hiding its overlay and attaching the listener. Below level
        // 3 no prop button gets a listener.
        if (PlayerInfo.level>=7) {
            Prop1Btn.addListener(listener);
            Prop2Btn.addListener(listener);
            Prop3Btn.addListener(listener);
            Prop4Btn.addListener(listener);
        }
        if (PlayerInfo.level>=3) {
            widget.findViewByName("propBtnfg_1").setVisible(false);
			Prop1Btn.addListener(listener);
		}
        if (PlayerInfo.level>=4) {
            widget.findViewByName("propBtnfg_2").setVisible(false);
			Prop2Btn.addListener(listener);
		}
        if (PlayerInfo.level>=5) {
		    widget.findViewByName("propBtnfg_3").setVisible(false);
			Prop3Btn.addListener(listener);
		}
        if (PlayerInfo.level>=6) {
		    widget.findViewByName("propBtnfg_4").setVisible(false);
			Prop4Btn.addListener(listener);
		}
        Prop1 = (UiButton) widget.findViewByName("Prop1");
		Prop2 = (UiButton) widget.findViewByName("Prop2");
		Prop3 = (UiButton) widget.findViewByName("Prop3");
		Prop4 = (UiButton) widget.findViewByName("Prop4");

		UiImageView Propfg1 = (UiImageView) widget.findViewByName("propfg_1");//关卡3解锁
		UiImageView Propfg2 = (UiImageView) widget.findViewByName("propfg_2");//关卡4解锁
		UiImageView Propfg3 = (UiImageView) widget.findViewByName("propfg_3");//关卡5解锁
		UiImageView Propfg4 = (UiImageView) widget.findViewByName("propfg_4");//关卡6解锁
        // Above level 7 all four prop overlays are hidden at once. Otherwise each is hidden from
        // its unlock level, so at level 5 overlays 1 to 3 are hidden and overlay 4 stays.
        if (PlayerInfo.level>7) {
            Propfg1.setVisible(false);
            Propfg2.setVisible(false);
            Propfg3.setVisible(false);
            Propfg4.setVisible(false);
        } else {
            if (PlayerInfo.level>=3) {
                Propfg1.setVisible(false);
            }
            if (PlayerInfo.level>=4) {
                Propfg2.setVisible(false);
            }
            if (PlayerInfo.level>=5) {
                Propfg3.setVisible(false);
            }
            if (PlayerInfo.level>=6) {
                Propfg4.setVisible(false);
            }
        }
        final UiImageView target = (UiImageView) widget.findViewByName("target");
		// A nonzero CSV time shows a fixed goal image. Zero shows the cake goal as an animated
		// actor at (350, 560) in state 3, built with the chooser's AnimateEffect from
		// PlayerInfo.getCake().
		if (LLK.csvData.getTime()!=0) {
			target.setImage("data/ui/StageInfo/picture_6.png");
		}else {
			animateEffect = levelChoose.getAnimateEffect();
			AnimateEffect.AnimateActor actor = animateEffect.showCakes(0,0,PlayerInfo.getCake());
			actor.setPosition(350,560);
			actor.setState(3);
			widget.addView(actor);

		}

		if (isPay) {
		    Sdk.stats.showEvent();
        }

		UiLabelBMFont bmFont = (UiLabelBMFont) widget.findViewByName("Title");
		// The title is a fixed prefix followed by the level number.
		bmFont.setValue("关卡 "+PlayerInfo.level);
		
		findViewByName("CloseBtn").addListener(listener);
		findViewByName("CloseBtn").setTouchable(Touchable.all);
		
		StartBtn = (UiButton) findViewByName("StartBtn");
		StartBtn.addListener(listener);
		findViewByName("StartBtn").setTouchable(Touchable.all);
		// Raises the start button 40 units.
		StartBtn.moveBy(0, 40);

		AnimateEffect effect =new AnimateEffect(screen);
		widget.addView(effect.showNormalMonster(180,550));

		// Brought to the front after the cake and monster actors are added, so the flying life
		// image draws above them.
		life.toFront();
		playSound(GameCsvData.getAudioPath(32));
		// Must come after Prop1 to Prop4 are assigned above, since refresh reads them.
		refresh();
	}
	
	/**
	 * Cuts one energy at once, then moves the life image to (270, 300); the separate 1 s move and
	 * the sequence's 0.8 s move both start now. After its move the sequence sets alpha to 0, waits
	 * a further 0.5 s and switches to a new GameScreen.
	 */
	private void lifeEffect(){
		GameData.cutEnergy(1);
		life.setVisible(true);
		life.addAction(action().sequence(action().moveTo(270, 300, 1)));
		SequenceAction sequenceAction = new SequenceAction();
		sequenceAction.addAction(action().moveTo(270, 300, 0.8f));
		sequenceAction.addAction(action().alpha(0));
		sequenceAction.addAction(action().delay(0.5f,action().run(new Runnable() {
			@Override
			public void run() {
				setScreen(new GameScreen(getGame()));
			}
		})));
		life.addAction(sequenceAction);
		playSound(GameCsvData.getAudioPath(1));
		// At 0.8 s, when the sequence's move ends, effect 6 from the chooser's effect system is
		// added at the same point, (270, 300).
		StartBtn.addAction(action().delay(0.8f, action().run(new Runnable() {
			@Override
			public void run() {
				addView(levelChoose.getEffectSystem().showEffect(6, 270, 300));
			}
		})));
	}
	
	@Override
	public boolean remove() {
		// Queues a 0.2 s slide down and a hide on the frame, then removes the dialog right away
		// and returns the parent's result.
		BottomFrame.addAction(action().sequence(action().moveBy(0, -65, 0.2f),action().run(new Runnable() {
			@Override
			public void run() {
				BottomFrame.setVisible(false);
			}
		})));
		return super.remove();
	}

	@Override
	public void refresh() {
		// Reads propType[1] to propType[4], so the array needs at least five entries; index 0 is
		// not shown.
		UiLabelBMFont propNum1 = (UiLabelBMFont) Prop1.findViewByName("propNum");
		propNum1.setValue(GameData.propType[1]);
		UiLabelBMFont propNum2 = (UiLabelBMFont) Prop2.findViewByName("propNum");
		propNum2.setValue(GameData.propType[2]);
		UiLabelBMFont propNum3 = (UiLabelBMFont) Prop3.findViewByName("propNum");
		propNum3.setValue(GameData.propType[3]);
		UiLabelBMFont propNum4 = (UiLabelBMFont) Prop4.findViewByName("propNum");
		propNum4.setValue(GameData.propType[4]);
	}

}
