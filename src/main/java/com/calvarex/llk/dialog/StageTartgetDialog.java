/*
 * Shows the level goal when a game starts. A shadow fades in and a panel parsed from
 * StageTarget.json slides in from the left. The GameScreen flags and the level's CSV data pick one
 * of three displays: a score target, up to four candy icons, or an ice icon. Each target then
 * shrinks and flies toward the top-left before it is removed. After 2.2 seconds the screen is told
 * to show its task, a GuideView is added below level 7, and the overridden remove() plays the exit
 * animation before the dialog is detached.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.dialog.gudie.GuideView;

/**
 * 游戏开始显示目标使用
 */
public class StageTartgetDialog extends ViewGroup {
	private ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
		}
	};
	GameScreen gameScreen;
	/**
	 * 关卡配置数据
	 */
	GameCsvData gameCsvData;
	/**
	 * 读取关卡逻辑文件保存在这个数组
	 */
	int[] Task;
	UiImageView[] imageView;
	public StageTartgetDialog(Screen screen){
		super(screen);
		// The cast requires the dialog to be opened on a GameScreen; any other Screen throws
		// ClassCastException here.
		gameScreen = (GameScreen) screen;
		gameCsvData = gameScreen.getGameCsvData();
		setName("StageTartgetDialog");
		UiColorRegion shadow = new UiColorRegion(screen);
		shadow.setName("shadow");
		shadow.setColor(0, 0, 0, 0);
		shadow.setSize(540, 960);
		shadow.addAction(action().alpha(0.7f, 0.3f));
		addView(shadow);
		UiWidget widget = new UiParser(screen).parseWidgetByJson("data/ui/StageTarget.json");
		UiImageView bg = (UiImageView) widget.findViewByName("Bg");
		addView(widget);
		// The action only runs on later frames, while moveBy runs now, so the panel starts 600 to
		// the left and swings back to x=0.
		widget.addAction(action().moveTo(0, 0, 0.3f,Interpolation.swingOut));
		widget.setName("widget");
		widget.moveBy(-600, 0);
		float delayTime = 2.1f;
		if (gameScreen.isScoreLevel) {
			if(gameScreen.isTimeLevel){
				widget.findViewByName("tip3").setVisible(true);
			}else {
				widget.findViewByName("tip4").setVisible(true);
			}
			// Only the first entry of the task score array is shown.
			Task = gameCsvData.getTaskScore();
			UiLabelBMFont bmFont = (UiLabelBMFont) widget.findViewByName("Score");
			bmFont.setValue(Task[0]);
			bmFont.setVisible(true);
			// After 1.5s the label shrinks to 0.9 and moves to (-160, 380) over 0.3s, then is
			// removed, finishing at 1.8s, before the 2.2s handoff.
			bmFont.addAction(action().sequence(action().delay(1.5f, action().parallel(action().scaleTo(0.9f, 0.9f, 0.3f),action().moveTo(-160, 380, 0.3f))),action().remove()));
		} else if (gameCsvData.getCandy() != null) {
			widget.findViewByName("tip1").setVisible(true);
			System.out.println("Candy");
			// Slots target_1 to target_4 hold the icons, so more than four candy types would fail
			// the lookup at target_5.
			imageView = new UiImageView[gameCsvData.getCandyType().length];  // 关卡配置的种类;
			int[] candy = gameCsvData.getCandyType();
			for (int i = 0; i < candy.length; i++) {
				imageView[i] = (UiImageView) bg.findViewByName("target_"+(i+1));
				imageView[i].setVisible(true);
				UiImageView targetImg = (UiImageView) imageView[i].findViewByName("targetImg");
				targetImg.setImage("data/ui/target/" + candy[i] + ".png");
				// Icons leave 0.1s apart and land two per row: i=0 goes to (-110,360), i=1 to
				// (-130,360), i=2 to (-270,300) and i=3 to (-290,300).
				targetImg.addAction(action().sequence(action().delay(1.5f + i * 0.1f, action().parallel(action().scaleTo(0.8f, 0.8f, 0.3f),
								action().moveTo(-110 - i / 2 * 160 - i % 2 * 20, 360 - i / 2 * 60, 0.3f))),action().remove()));
				delayTime += 0.1;
			}
			// Hides the unused slots from the top down; with two candy types, target_4 and
			// target_3 are hidden, and with four none are.
			for (int i = 4; i > candy.length; i--) {
				bg.findViewByName("target_"+i).setVisible(false);
			}
		} else {
			widget.findViewByName("tip2").setVisible(true);
			String[] targetType = gameCsvData.getTargetType();
			// An icon appears only when the single target name contains "Ice"; otherwise only tip2
			// shows, with target_1 left as the JSON defines it.
			if(targetType.length == 1 && targetType[0].contains("Ice")){
				imageView = new UiImageView[1];
				imageView[0] = (UiImageView) bg.findViewByName("target_1");
				UiImageView targetImg = (UiImageView) imageView[0].findViewByName("targetImg");
				targetImg.setImage("data/ui/target/ice.png");           
				imageView[0].setVisible(true);
				targetImg.addAction(action().sequence(action().delay(1.5f, action().parallel(action().scaleTo(0.8f, 0.8f, 0.3f),
						action().moveTo(-110, 360, 0.3f))),action().remove()));
			}
			// Only target_1 can be used here, so slots 2 to 4 are always hidden.
			for (int i = 4; i > 1; i--) {
				bg.findViewByName("target_"+i).setVisible(false);
			}
		}
		playSound(GameCsvData.getAudioPath(32));
		// The 2.2s delay lets every fly-out (the latest ends at about 2.1s for the fourth candy)
		// finish before the task is shown.
		widget.addAction(action().delay(2.2f, action().run(new Runnable() {
			@Override
			public void run() {
				gameScreen.showTask();
				if(PlayerInfo.level < 7) gameScreen.addView(new GuideView(gameScreen));
				remove();
			}
		})));
	}
	/*
	 * 还有动作时不移除；否则播放退出动画后再移除
	 */
	@Override
	public boolean remove() {
		// The dialog's own actions include the pending delayed removal below, so a second call
		// returns false instead of restarting the exit.
		if(hasActions()) return false;
		playSound(GameCsvData.getAudioPath(33));
		findViewByName("shadow").addAction(action().alpha(0, 0.3f));
		findViewByName("widget").addAction(action().moveTo(800, 0, 0.3f,Interpolation.swingIn));
		this.addAction(action().delay(0.3f, action().run(new Runnable() {
			@Override  
			public void run() {
				// Calls the inherited remove directly, since calling this override again would be
				// refused by the hasActions check.
				StageTartgetDialog.super.remove();
			}
		})));
		return true;
	}
}
