/*
 * Level-clear dialog built on EffectDialog3 from StageWin.json. The constructor saves the best
 * star count for the level and lifts the next level's entry to at least 0. It animates the earned
 * stars with sounds and particles, then picks either a random free reward or a paid offer (isPay).
 * The chosen mode sets which button images and texts are visible. One click listener serves both
 * buttons: it grants the free reward or starts the payment, then removes the dialog and opens
 * LevelChoose.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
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
import com.calvarex.gdx.game.scene2d.views.ParticleView;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.AnimateEffect;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.dialog.jifei.PayGroup;
import com.calvarex.llk.screen.LevelChoose;

public class StageWinDialog extends EffectDialog3 {
	/**
	 * Chooses between the paid offer and the free reward; set once in the constructor and read by
	 * the click listener.
	 */
	boolean isPay = false;
	/**
	 * Number of gems for reward type 5, from 1 to 5.
	 */
	int count = 1;
	/**
	 * Reward kind: 1 to 4 is a prop index, 5 is gems (Coin) and 6 is one energy; the listener pays
	 * out by the same values.
	 */
	int awardTypeNum = 6;
	EffectSystem effectSystem;
	UiImageView[] star;
	UiLabelBMFont bmFont;

	public StageWinDialog(Screen screen, final int starCount) {
		super(screen, "data/ui/StageWin.json");
		// Keeps the best result; a lower star count never overwrites a higher one.
		if(GameData.levelstar[PlayerInfo.level] < starCount)
			GameData.levelstar[PlayerInfo.level] = starCount;
		// Raises a negative star entry for the next level to 0; it indexes level+1, so levelstar
		// must reach that index.
		if (PlayerInfo.level != 20 || PlayerInfo.level != 40 || PlayerInfo.level != 60)
			if(GameData.levelstar[PlayerInfo.level+1] < 0)
				GameData.levelstar[PlayerInfo.level+1] = 0;
		setName("StageWinDialog");
		effectSystem = new EffectSystem(screen);
		addView(effectSystem.showEffect(4, 0, 100));
		UiImageView light = (UiImageView) widget.findViewByName("light");
		light.scaleBy(0.8f, 0.8f);
		light.moveBy(0, -50);
		// Rotates 20 degrees every 0.2s forever, which is 100 degrees per second.
		light.addAction(action().forever(action().rotateBy(20, 0.2f)));
		star = new UiImageView[3];
		for(int i=0;i<3;i++){
			star[i] = (UiImageView) widget.findViewByName("Star"+(i+1));
			// All three stars start at 8x scale and invisible; only the first starCount animate
			// in, so starCount must not exceed 3.
			star[i].setScale(8,8);
			star[i].setAlpha(0f);
		}
		for(int i=0;i<starCount;i++){
			// Positions are copied into finals so the particle Runnable can place its effect at
			// the star.
			final float sx = star[i].getX();
			final float sy = star[i].getY();
			// The sound plays at 0.65s steps while stars start at 0.6s steps; for i=2 the star
			// starts at 1.2s, the sound plays at 1.3s and the particles at 1.5s.
			addAction(action().delay(0.65f*i,action().run(new Runnable() {
				@Override
				public void run() {
					playSound(GameCsvData.getAudioPath(3));
				}
			})));
			SequenceAction action = new SequenceAction();
			action.addAction(action().delay(0.6f*i));
			action.addAction(action().parallel(action().alpha(1, 0.5f), action().scaleTo(1, 1, 0.5f, Interpolation.bounce)));
			star[i].addAction(action);
			star[i].addAction(action().delay(0.6f*i+0.3f,action().run(new Runnable() {
				@Override
				public void run() {
					ParticleView effectView = new ParticleView(getScreen());
					effectView.play("data/effect/win");
					effectView.setPosition(sx, sy);
					UiImageView StarBg = (UiImageView) widget.findViewByName("StarBg");
					StarBg.addView(effectView);
					effectView.setAutoRemoveListener();
				}
			})));
		}
		UiImageView awardType = (UiImageView) findViewByName("awardType");
		awardType.setSize(80, 80);
		bmFont = new UiLabelBMFont(getScreen());
		bmFont.setBitmapFont("data/ui/LevelChoose/txt.fnt");
		bmFont.setAnchor(0.5f, 0.5f);
		// Levels 2 and 5 always offer payment, levels above 7 do so half the time, and jiesuanGift
		// being false turns it off in every case.
		if (PlayerInfo.level == 2 || PlayerInfo.level == 5 )
			isPay = true;
		if (PlayerInfo.level > 7)
			isPay = MathUtils.randomBoolean();
		if(!GameData.jiesuanGift)
			isPay = false;
		if (!isPay) {
			findViewByName("CloseBtn").setVisible(false);
			// Of 1 to 100: values up to 76 give gems (76%), 77 to 86 give energy (10%), and 87 to
			// 100 give a random prop 1 to 4 (14%).
			int random = MathUtils.random(1, 100);
			if(random <= 76) awardTypeNum = 5;
			else if(random > 76 && random <= 86) awardTypeNum = 6;
			else awardTypeNum = MathUtils.random(1, 4);
			// At level 7 and below the free reward is always one energy.
			if(PlayerInfo.level <= 7) awardTypeNum = 6;
			if(awardTypeNum < 5){
				awardType.setImage("data/ui/GameScreen/props_"+awardTypeNum+".png");
			}else if(awardTypeNum == 5){
				// Gem counts out of 76: 25 give 1, 20 give 2, 15 give 3, 10 give 4 and 6 give 5.
				int rand = MathUtils.random(1, 76);
				if(rand <= 25) count = 1;
				else if(rand > 25 && rand<= 45) count = 2;
				else if(rand > 45 && rand<= 60) count = 3;
				else if(rand > 60 && rand<= 70) count = 4;
				else if(rand > 70 && rand<= 76) count = 5;
				bmFont.setValue("+"+count);
				awardType.setImage("data/ui/LevelChoose/icons_gem.png");
				awardType.addView(bmFont);
				awardType.setSize(60);
			}else if(awardTypeNum == 6){
				awardType.setImage("data/ui/LevelChoose/heartsp.png");
				awardType.setSize(70);
				bmFont.setValue("+1");
				awardType.addView(bmFont);
			}
		} else {
			Sdk.stats.showEvent();
			findViewByName("awardTip").setVisible(false);
			// The paid offer always shows prop 1 with +25; awardTypeNum is not read on the paid
			// path of the listener.
			awardType.setImage("data/ui/GameScreen/props_1.png");
			bmFont.setValue("+"+25);
			awardType.addView(bmFont);
		}
		widget.addView(new PayGroup(getScreen(), 9, isPay));
		
		UiLabelBMFont Title = (UiLabelBMFont) widget.findViewByName("Title");
		Title.setValue("关卡 "+ PlayerInfo.level);
		UiButton ConfirmBtn = (UiButton) findViewByName("ConfirmBtn");
		UiButton CloseBtn = (UiButton) findViewByName("CloseBtn");
		// The close button is visible only for the paid offer, so a free reward can only be taken
		// through ConfirmBtn.
		CloseBtn.setVisible(isPay);
		// The listener field is initialized before this constructor body runs, so it is not null
		// here.
		ConfirmBtn.addListener(listener);
		CloseBtn.addListener(listener);
		ConfirmBtn.setTouchable(Touchable.all);
		ConfirmBtn.moveBy(0, 20);
		if (isPay) {
			ConfirmBtn.findViewByName("ConfirmImg").setVisible(false);
			// A nonzero pay level shows liquImg with payTxt; zero shows liquImg_0 with payTxt_0.
			if (Sdk.pay.getPayLevel() != 0) {
				ConfirmBtn.findViewByName("liquImg").setVisible(true);
				findViewByName("payTxt").setVisible(true);
			} else {
				ConfirmBtn.findViewByName("liquImg_0").setVisible(true);
				findViewByName("payTxt").setVisible(false);
				findViewByName("payTxt_0").setVisible(true);
			}
		} else {
			ConfirmBtn.findViewByName("ConfirmImg").setVisible(false);
			ConfirmBtn.findViewByName("liquImg").setVisible(true);
			findViewByName("payTxt").setVisible(false);
			findViewByName("payTxt_0").setVisible(false);
		}
		AnimateEffect animateEffect = new AnimateEffect(screen);
		widget.addView(animateEffect.showSmileMonster(180, 560));
	}

	private ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
			String name = target.getName();
			if ("ConfirmBtn".equals(name)) {
				if (isPay) {
					Sdk.stats.payEvent();
					// Only a succeeded response grants the purchase, refreshes, and leaves for
					// LevelChoose; any other response keeps the dialog open.
					Sdk.pay.sendPayRequest(Define.pay9,new Pay.PayResponseListener() {			
						@Override 
						public void handlePayResponse(Pay.PayResponse payResponse) {
							switch (payResponse) {
							case succeeded:
								Define.pay9run.run();
								RefreshInterface.refresh(getScreen());
								remove(new Runnable() {
									@Override
									public void run() {
										setScreen(new LevelChoose(getGame(), true));
									}
								});
								break;
							default:
								break;
							}
						}
					});	
				} else {
					// Grants the reward chosen in the constructor: a prop count, gems added to
					// Coin, or one energy.
					if (awardTypeNum < 5) {
						GameData.propType[awardTypeNum]++;
					}else if(awardTypeNum == 5){
						GameData.Coin += count;
					}else {
						GameData.addEnergy(1);
					}
					remove(new Runnable() {
						@Override
						public void run() {
							setScreen(new LevelChoose(getGame(), true));
						}
					});
				}
			} else if ("CloseBtn".equals(name)) {
				// Closing the paid offer leaves for LevelChoose without granting anything.
				remove(new Runnable() {
					@Override
					public void run() {
						setScreen(new LevelChoose(getGame(), true));
					}
				});
			}
		}
	};
}
