/*
 * Shown when a stage is lost. A ten-second countdown sends the player back to level selection
 * unless a continue is taken. The shared pause flag lets the gift dialog or a pending payment stop
 * the countdown. Continuing uses one of propType[4] if the player has any, otherwise a gift dialog
 * or a pay request, and then resumes the GameScreen through stepUp.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.actions.Action;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.AnimateEffect;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.screen.LevelChoose;

public class StageLoseDialog extends EffectDialog5 {
    boolean pause=false;

	public StageLoseDialog(Screen screen) {
		super(screen, "data/ui/StageLose.json");
		setName("StageLoseDialog");

		widget.findViewByName("ConfirmBtn").addListener(listener);
		widget.findViewByName("CloseBtn").addListener(listener);

		UiImageView CloseBtn=(UiImageView)widget.findViewByName("CloseBtn");
		// Only when paying is enabled and the player has none of prop 4 does the close button get
		// the alternate image and the pay text label.
		if(Sdk.pay.getPayLevel()!=0 && GameData.propType[4]<1){
			CloseBtn.setImage("data/ui/public/closebtn3.png");
			CloseBtn.setPosition(512,925);

			UiLabelBMFont payTxt=new UiLabelBMFont(getScreen());
			payTxt.setBitmapFont("data/font/paytxt.fnt");
			payTxt.setAlpha(0.5f);
			payTxt.setAnchor(0.5f,0.5f);
			payTxt.setScale(0.5f);
			payTxt.setPosition(270,930);
			addView(payTxt);
		}
		Sdk.stats.showEvent();

		UiImageView finger=(UiImageView)widget.findViewByName("finger");
		// Moves 10 px diagonally and back every 0.4 s to point at the continue button.
		finger.addAction(action().forever(action().sequence(
				action().moveBy(-10,10,0.2f),
				action().moveBy(10,-10,0.2f)
		)));

		UiLabelBMFont PropCount=(UiLabelBMFont)widget.findViewByName("PropCount");
		PropCount.setValue(GameData.propType[4]);

		final UiLabelBMFont countDown=(UiLabelBMFont)widget.findViewByName("countDown");
		countDown.addAction(new Action() {
			// elapsed starts at 1.0, so the first frame already shows 9. Reaching 0 takes about 9
			// more seconds.
			private float elapsed = 1.0f;
			private int countNum=10;
			@Override
			public boolean update(float delta) {
				elapsed+=delta;
				// While paused, elapsed keeps growing. So the first frame after pause clears ticks
				// at once.
				if(elapsed>1.0f && !pause){
					elapsed=0f;
					countNum--;
					countDown.setValue(countNum);
					// On the tenth tick the dialog closes and level selection replaces the current
					// screen.
					if(countNum==0){
						remove();
						setScreen(new LevelChoose(getGame(),false));
					}
				}
				// Never reports completion, so the countdown keeps running until its actions are
				// cleared or the view goes away.
				return false;
			}
		});

		AnimateEffect animateEffect =new AnimateEffect(screen);
		widget.addView(animateEffect.showSadMonster(160,505));

		playSound(GameCsvData.getAudioPath(2));
	}

	
	private ClickListener listener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
			if(target.getName().equals("ConfirmBtn")){
			    if(GameData.propType[4]>=1){
					// Clearing the countdown first stops it from switching to level selection
					// after the player has continued. stepUp is then called without waiting for
					// the close to finish.
					findViewByName("countDown").clearActions();
					remove();
					((GameScreen)getScreen()).stepUp();
				}else if(Sdk.pay.getPayLevel()==0){
					// The countdown stays paused while the gift dialog is open. That dialog's
					// runnable leads to level selection.
					pause=true;
					addDialog(new StagePropGiftDialog(getScreen(), 4, new Runnable() {
						@Override
						public void run() {
							 setScreen(new LevelChoose(getGame(), false));
						}
					}));
				}else{
					pause=true;
					Sdk.stats.payEvent();
					Sdk.pay.sendPayRequest(Define.pay6, new Pay.PayResponseListener() {
						public void handlePayResponse(Pay.PayResponse responseType) {
							switch (responseType)
							{
								case succeeded:
									Define.pay6run.run();
									RefreshInterface.refresh(getScreen());
									remove(new Runnable() {
										@Override
										public void run() {
											((GameScreen)getScreen()).stepUp();
										}
									});
									break;
								default:
									// On any response except success the countdown resumes. On
									// success pause stays true, so the countdown cannot fire
									// during the close animation.
									pause=false;
									break;
							}
						}
					});
				}
			}else if(target.getName().equals("CloseBtn")){
			    // The screen switch waits until the close animation is done.
			    remove(new Runnable() {
                    @Override
                    public void run() {
                        setScreen(new LevelChoose(getGame(),false));
                    }
                });
            }
		}
	};
}
