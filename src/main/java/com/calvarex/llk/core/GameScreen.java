/*
 * Runs one level of a tile-matching puzzle: it builds the HUD from a JSON layout and places the
 * grid, animation and effect layers shifted up by offsetY. It also handles the prop buttons and
 * the settings menu. Score gains go through setBarProgress, which floats a number, lights star
 * icons and advances a radial bar. Changes to moves or seconds go through setStep, which animates
 * the counter and decides win or loss when it reaches zero. setTargetNum counts cleared target
 * pieces down; once every task is zero it sets bonusTime and starts stepBouns, which turns the
 * moves left into bonus points once the grid is idle.
 */
package com.calvarex.llk.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.actions.SequenceAction;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.listeners.ContactListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiCheckBox;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiLoadingBar;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.scene2d.views.ParticleView;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.dialog.StageLoseDialog;
import com.calvarex.llk.dialog.StagePropGiftDialog;
import com.calvarex.llk.dialog.StageTartgetDialog;
import com.calvarex.llk.dialog.StageWinDialog;
import com.calvarex.llk.screen.LevelChoose;

/**
 * Implementing Refreshable lets outside code call refresh() to redraw the four prop counters; the
 * listeners below also call it after a handled tap.
 */
public class GameScreen extends Screen implements RefreshInterface.Refreshable {

	final MapData mapData = new MapData();
	/**
	 * Final and built in the constructor only after setOn, so setOn must not touch it.
	 */
	final GridGroup gridGroup;
	EffectSystem effectSystem;
	AnimateEffect animateEffect;
	AnimateEffect.AnimateActor cakeanimate;
	GameCsvData gameCsvData = new GameCsvData();
	/**
	 * Field initializers run in textual order, so gameCsvData must stay declared above these two
	 * flags or they would read a null field.
	 */
	public final boolean isScoreLevel = gameCsvData.getTarget().equals("Score");// 是否是分数关
	public final boolean isTimeLevel = gameCsvData.getTime() != 0;// 是否是时间关
	/**
	 * Recomputed in setTargetNum each time a flying target icon lands; true only while every Task
	 * entry is zero.
	 */
	public boolean complete;
	public boolean showTarget = false;// 显示目标
	/**
	 * While true, taps on Prop1, Prop3, Prop4 and the settings button are ignored; only Prop2 can
	 * switch it back.
	 */
	public boolean use_prop2 = false;//使用道具2
	/**
	 * Once set, both listeners ignore input, needCandy stops choosing, and the lose checks that
	 * run when the counter hits zero return early.
	 */
	public boolean bonusTime = false;// 加分时间
	UiLoadingBar bar;
	UiImageView bottle_1;
	UiLabelBMFont targetScoreLabel;//分数目标
	UiLabelBMFont score;//当前分数
	/**
	 * step holds the real counter value, which is parsed back from its text; step1 is a copy
	 * placed in TopFrame and used only for pop and fade effects.
	 */
	UiLabelBMFont step, step1;//当前步数
	UiImageView[] target;//目标
	UiButton Prop1, Prop2, Prop3, Prop4;//道具
	UiImageView[] tip;//提示
	UiImageView TopFrame;//左上角（步骤）
	UiImageView prop2Img;
	private ViewGroup dialogFrame;
	UiColorRegion shadow;
	BitmapFont bitmapFont;
	public float offsetX = 0;
	/**
	 * The grid, animation and effect layers are moved up by this amount. Points from grid space
	 * get +offsetY when placed on the screen root and −offsetY when converted the other way.
	 */
	public float offsetY = 120;
	UiButton exitBtn;
	UiCheckBox set_music;
	UiCheckBox set_sound;
	UiButton setting;
	UiWidget widget;
	UiWidget guideWidget;
	UiImageView[] Star;// 结束星星
	/**
	 * Remaining count per target; on a score level Task[0] is the score to reach.
	 */
	int[] Task;
	public int[] candyType;
	public boolean[] cake;
	public int needCandy = -1;
	ViewGroup bottle;
	ViewGroup effectGroup;

	/**
	 * Carrier for the step count-up animation; while it has actions, Prop4 taps are ignored and
	 * the time-level clock in updateScreen is paused.
	 */
	View timeActor = new View(this);

	public int guidePropnum1 = 1;
	public int guidePropnum2 = 1;
	public int guidePropnum3 = 1;
	public int guidePropnum4 = 1;
	StageTartgetDialog stageTartgetDialog;
	/**
	 * Prop taps act only while the grid is idle and bonus time hasn't begun. A guided use is free;
	 * otherwise one unit of GameData.propType is spent, or StagePropGiftDialog opens for that prop
	 * number when none are left.
	 */
	private ContactListener contactListener = new ContactListener() {
		@Override
		public void contact(InputEvent event, View target, float x, float y) {
			if (gridGroup.completeAction() && !bonusTime) {
				if (target.getName().equals("Prop1") && !use_prop2) {
					// Clearing the guide flag makes only the first guided use free.
					if (GameData.guideProp1) {
						GameData.guideProp1 = false;
						gridGroup.useProp1();
					} else {
						if (GameData.propType[1] > 0) {
							GameData.propType[1]--;
							Prop1.addAction(action().sequence(
									action().scaleTo(1.1f, 1.1f),
									action().scaleTo(1, 1)));
							gridGroup.useProp1();
						} else {
							addDialog(new StagePropGiftDialog(GameScreen.this, 1));
						}

					}
				}
				else if (target.getName().equals("Prop2")) {
					// Tapping Prop2 spends no stock here; it only toggles use_prop2 and the
					// highlight. Under the guide it can only be switched on, and the early return
					// skips refresh.
					if (GameData.guideProp2) {
						if (use_prop2)
							return;
						use_prop2 = true;
						showPropEffect();
					} else if (GameData.propType[2] > 0) {
						if (use_prop2) {
							use_prop2 = false;
						} else
							use_prop2 = true;
						showPropEffect();
					} else
						addDialog(new StagePropGiftDialog(GameScreen.this, 2));

				} else if (target.getName().equals("Prop3") && !use_prop2) {
					if (GameData.guideProp3) {
						GameData.guideProp3 = false;
						gridGroup.prop3Animation();
					} else if (GameData.propType[3] > 0) {
						GameData.propType[3]--;
						gridGroup.prop3Animation();
					} else {
						addDialog(new StagePropGiftDialog(GameScreen.this, 3));
					}
				} else if (target.getName().equals("Prop4") && !timeActor.hasActions() && !use_prop2) {
					if (GameData.guideProp4) {
						// stepUp spends the prop and clears the guide flag itself, so neither
						// branch decrements here.
						stepUp();
					} else if (GameData.propType[4] > 0) {
						playSound(GameCsvData.getAudioPath(35));
						stepUp();
					} else
						addDialog(new StagePropGiftDialog(GameScreen.this, 4));

				}
				refresh();
			}
		}
	};

	/**
	 * Handles the settings button, its two checkboxes, the exit button and the dim overlay. Every
	 * branch except the settings button itself waits until setting has no running actions, because
	 * the menu animations run on setting.
	 */
	private ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
			System.out.println(target.getName());
			if (gridGroup.completeAction() && !bonusTime) {
				if (target.getName().equals("setting") && !setting.hasActions() && !use_prop2) {
					setAnimation();
				} else if (target.getName().equals("set_music") && !setting.hasActions()) {
					// A checked box means muted, matching setOn, which checks the box when the
					// GameData flag is false.
					setMusicEnable(!set_music.isChecked());
				} else if (target.getName().equals("set_sound") && !setting.hasActions()) {
					setSoundEnable(!set_sound.isChecked());
				} else if (target.getName().equals("exitBtn") && !setting.hasActions()) {
					System.out.println("---------------" + PlayerInfo.level);
					setScreen(new LevelChoose(getGame(), false));
				} else if (target.getName().equals("shadow") && !setting.hasActions()) {
					setAnimation();
				}
				refresh();
			}
		}
	};

	public GameScreen(Game game) {
		super(game);
		setViewportSize(540, 960);
		// Marks the level as not yet started.
		PlayerInfo.gameStart = false;
		animateEffect = new AnimateEffect(this);
		effectSystem = new EffectSystem(this);
		// setOn adds views to animateEffect and effectSystem, so both must be built first.
		setOn();
		gridGroup = new GridGroup(this);
		gridGroup.moveBy(offsetX, offsetY);
		animateEffect.moveBy(offsetX, offsetY);
		effectSystem.moveBy(offsetX, offsetY);
		addView(gridGroup);
		// setOn moved bottle_1 down by offsetY; placing it in gridGroup, which is moved up by the
		// same 120, leaves it at its layout position.
		gridGroup.addView(bottle_1);
		addView(animateEffect);
		addView(effectSystem);
		addView(bottle);
		stageTartgetDialog = new StageTartgetDialog(this);
		addView(stageTartgetDialog);
		// Seven tip images, tip_1 to tip_7; showToast indexes into this array from zero.
		tip = new UiImageView[7];
		for (int i = 0; i < 7; i++) {
			tip[i] = (UiImageView) widget.findViewByName("tip_" + (i + 1));
		}
		bitmapFont = new BitmapFont(Gdx.files.internal("data/font/battle_collide_score.fnt"));
		dialogFrame.toFront();
		// Starts fully transparent and attached nowhere; setAnimation puts it into dialogFrame and
		// fades it to 0.7 alpha.
		shadow = new UiColorRegion(this);
		shadow.setName("shadow");
		shadow.setColor(0, 0, 0, 0);
		shadow.setSize(540, 960);
		shadow.addListener(listener);
		addView(timeActor);
		playMusic(0, GameCsvData.getAudioPath(29));// 播放背景音乐
		// One flag per star, set by setBarProgress when that star lights.
		cake = new boolean[3];

		final ParticleView effectView = new ParticleView(this);
		effectView.play("data/effect/target");
		effectView.setAutoRemoveListener();
		effectView.setPosition(120, 850);
		// The target particle effect is attached 2.1 s after the screen is built and removes
		// itself when finished.
		widget.addAction(action().delay(2.1f, action().run(new Runnable() {
			@Override
			public void run() {
				widget.addView(effectView);

			}
		})));
		// Shows the prop stocks as they are on entry.
		refresh();
	}

	/**
	 * Parses the HUD layout and caches every named view the other methods use. It relies on
	 * animateEffect and effectSystem already existing, and it leaves the target array null when
	 * the level has neither a candy list nor a single Ice target.
	 */
	public void setOn() {
		widget = new UiParser(this).parseWidgetByJson("data/ui/GameScreen.json");
		// The widget itself takes no touches; only its children do.
		widget.setTouchable(Touchable.children);
		widget.setName("widget");
		addView(widget);

		UiImageView Image_bg = (UiImageView) widget.findViewByName("Image_bg");
		Image_bg.setAlpha(0.8f);
		// MathUtils.random with two ints is inclusive, so one of bg_1 to bg_3 is chosen.
		Image_bg.setImage("data/ui/GameScreen/bg_" + MathUtils.random(1, 3) + ".jpg");

		dialogFrame = (ViewGroup) widget.findViewByName("dialogFrame");
		setting = (UiButton) widget.findViewByName("setting");
		setting.addListener(listener);

		set_music = (UiCheckBox) setting.findViewByName("set_music");
		set_sound = (UiCheckBox) setting.findViewByName("set_sound");
		exitBtn = (UiButton) setting.findViewByName("exitBtn");
		set_music.setChecked(!GameData.music);
		set_sound.setChecked(!GameData.sound);
		set_music.addListener(listener);
		set_sound.addListener(listener);
		exitBtn.addListener(listener);
		// Menu items start shrunk and untouchable; setAnimation scales them to 0.8 and enables
		// touch only when each fly-out ends.
		set_music.setScale(0.1f, 0.1f);
		set_sound.setScale(0.1f, 0.1f);
		set_music.setTouchable(Touchable.none);
		set_sound.setTouchable(Touchable.none);
		//道具
		Prop1 = (UiButton) widget.findViewByName("Prop1");
		Prop1.addListener(contactListener);
		Prop2 = (UiButton) widget.findViewByName("Prop2");
		Prop2.addListener(contactListener);
		effectGroup = (ViewGroup) Prop2.findViewByName("effectGroup");
		Prop3 = (UiButton) widget.findViewByName("Prop3");
		Prop3.addListener(contactListener);
		Prop4 = (UiButton) widget.findViewByName("Prop4");
		Prop4.addListener(contactListener);
		// Each prop button gets effect 15 at (10, 10) inside it.
		Prop1.addView(effectSystem.showEffect(15, 10, 10));
		Prop2.addView(effectSystem.showEffect(15, 10, 10));
		Prop3.addView(effectSystem.showEffect(15, 10, 10));
		Prop4.addView(effectSystem.showEffect(15, 10, 10));

		prop2Img = (UiImageView) widget.findViewByName("prop2Img");
		// Moving the bottle into the animation layer gives it the grid offset, so popAnimation can
		// place it with grid coordinates.
		animateEffect.addView(prop2Img);//道具2的瓶子

		bottle = (ViewGroup) widget.findViewByName("bottle");
		bottle.setVisible(false);
		// 初始状态为隐藏

		bottle_1 = (UiImageView) widget.findViewByName("bottle_1");
		// Compensates for being placed inside gridGroup later; see the constructor.
		bottle_1.moveBy(0, -offsetY);// 把它的位置下移offsetY对应的像素点数。
		bottle_1.setVisible(false);
		bar = (UiLoadingBar) widget.findViewByName("loadBar");
		bar.setShape(UiLoadingBar.Shape.radial);// 放射状进度条。
		bar.setClockwise(true);// 顺时针转圈。
		bar.setProgress(0);
		starScore = new int[3];
		// setBarProgress needs three ascending thresholds; two equal thresholds would make its
		// float division give infinity or NaN.
		starScore = gameCsvData.getStarScore();

		// 放星星！
		Star = new UiImageView[3];
		for (int i = 0; i < 3; i++) {
			Star[i] = (UiImageView) findViewByName("starbg" + (i + 1));// 从json中获取到数据。
			Star[i].findViewByName("star").setVisible(false);// 初始状态先隐藏
		}

		step = (UiLabelBMFont) widget.findViewByName("step");
		step.setValue(gameCsvData.getStep());
		// On a time level the same label counts seconds instead of moves.
		if (isTimeLevel)
			step.setValue(gameCsvData.getTime());
		step1 = step.copy();

		score = (UiLabelBMFont) widget.findViewByName("score");
		score.setValue(0);

		Task = gameCsvData.getTaskScore();
		candyType = gameCsvData.getCandyType();
		// Score levels show the score goal; other levels fill target1, target2 and so on, naming
		// each view after its candy type so setTargetNum can match it by name.
		if (isScoreLevel) {
			targetScoreLabel = (UiLabelBMFont) widget.findViewByName("TargetScore");
			targetScoreLabel.setValue(Task[0]);
		} else {
			if (gameCsvData.getCandy() != null) {
				target = new UiImageView[Task.length];
				for (int i = 0; i < Task.length; i++) {
					target[i] = (UiImageView) widget.findViewByName("target" + (i + 1));
					target[i].setImage("data/ui/target/" + candyType[i] + ".png");
					target[i].setName("" + candyType[i]);
					UiLabelBMFont bmFont = (UiLabelBMFont) target[i].findViewByName("TargetNum");
					bmFont.setValue(Task[i]);

				}
			} else {
				String[] targetType = gameCsvData.getTargetType();
				// Without a candy list, a target is built only when there is a single Ice entry;
				// that target is named "-1".
				if (targetType.length == 1 && targetType[0].contains("Ice")) {
					target = new UiImageView[1];
					target[0] = (UiImageView) widget.findViewByName("target1");
					target[0].setImage("data/ui/target/ice.png");
					target[0].setName("-1");
					UiLabelBMFont bmFont = (UiLabelBMFont) target[0].findViewByName("TargetNum");
					bmFont.setValue(Task[0]);
				}

			}

			// Non-score levels hide the score goal label.
			widget.findViewByName("TargetScore").setVisible(false);
		}

		TopFrame = (UiImageView) widget.findViewByName("TopFrame");
		// The cake animation starts at the state from PlayerInfo.getCake() and advances one state
		// for each star lit.
		cakeanimate = animateEffect.showCakes(0, 0, PlayerInfo.getCake());
		cakeanimate.setStateTime(0);
		TopFrame.addView(cakeanimate);
		TopFrame.addView(step1);
		if (isTimeLevel) {
			TopFrame.findViewByName("timeImg").setVisible(true);
		}
		// Chooses the first required candy now that candyType and target are filled.
		needCandy();
	}

	/**
	 * Called when a piece of targetType is cleared at (x, y). For a matching target that isn't
	 * finished, Task drops at once and a copy of the icon flies to the target; the label only
	 * drops when the flight lands. Pieces that match no target just shrink away in place.
	 */
	public void setTargetNum(final int targetType, float x, float y) {
		if (isScoreLevel)
			return;
		Vector2 vector2 = new Vector2();
		boolean hasTarget = false;
		for (int i = 0; i < target.length; i++) {
			if (target[i].getName().equals("" + targetType)) {
				// The target's origin goes to viewport space; offsetY is then taken off because
				// the flying copy lives in the offset animation layer.
				vector2.set(target[i].getOriginX(), target[i].getOriginY());
				target[i].convertLocalToViewportCoords(vector2);
				final UiImageView imageView = new UiImageView(this, target[i].getImage());
				final UiImageView finish = (UiImageView) target[i].findViewByName("finish");
				final UiLabelBMFont bmFont = (UiLabelBMFont) target[i].findViewByName("TargetNum");
				// A finished target ends the whole call, so no shrinking fallback icon is shown
				// either.
				if (finish.isVisible())
					return;
				if (Task[i] > 0)
					Task[i]--;

				imageView.setPosition(x, y);
				imageView.setSize(target[i].getImage().getWidth(), target[i].getImage().getHeight());
				imageView.setAnchor(0.5f, 0.5f);
				hasTarget = true;
				imageView.addAction(action().sequence(
						action().parallel(action().moveTo(vector2.x, vector2.y - offsetY, 1, Interpolation.pow5),
								action().scaleTo(0.8f, 0.8f, 0.8f)), action().run(new Runnable() {
									@Override
									public void run() {
										// The label never goes below zero, even if more pieces
										// land than were needed.
										int n = Integer.parseInt(bmFont.getValue()) - 1;
										if (n <= 0)
											n = 0;
										bmFont.setValue(n);
										if (n == 0) {
											finish.setVisible(true);
											bmFont.setVisible(false);
										}

										imageView.remove();
										// All counts zero for the first time starts the bonus
										// once; the bonusTime check keeps a later landing from
										// starting it again.
										complete = true;
										for (int i = 0; i < target.length; i++) {
											if (Task[i] > 0)
												complete = false;
										}
										if (complete && !bonusTime) {
											bonusTime = true;
											stepBouns();
										}
									}
								})));

				animateEffect.addView(imageView);
			}
		}

		// A piece with no target (and not ice, -1) is shown in screen space, hence +offsetY,
		// shrinking over 0.3 s before it is removed.
		if (!hasTarget && targetType != -1) {
			final UiImageView imageView = new UiImageView(this, "data/ui/target/" + targetType + ".png");
			imageView.setSize(imageView.getImage().getWidth(), imageView.getImage().getHeight());
			imageView.setPosition(x, offsetY + y);
			imageView.setAnchor(0.5f, 0.5f);
			imageView.addAction(action().sequence(action().scaleTo(0.1f, 0.1f, 0.3f), action().remove()));
			addView(imageView);

		}
	}

	/**
	 * 生产结束所需的果冻
	 */
	public void needCandy() {
		// Draws a random candy index; if that target is already finished it draws again
		// recursively, so the value kept in needCandy is the last draw.
		if (gameCsvData.getCandy() == null || bonusTime)
			return;
		int c = MathUtils.random(0, candyType.length - 1);
		this.needCandy = candyType[c];
		final UiImageView finish = (UiImageView) target[c].findViewByName("finish");
		if (finish.isVisible())
			needCandy();

		System.out.println("needCandy--" + needCandy);
	}

	int[] starScore;// 结束星星的分数

	/**
	 * 加分并更新进度条与星星
	 * @param value  加的分数
	 * @param b   分数文字显示位置所用的第一个格子，可为null
	 * @param b1   分数文字显示位置所用的第二个格子，可为null
	 */
	public void setBarProgress(int value, GridGroup.GridObject b, GridGroup.GridObject b1) {
		final UiLabelBMFont font = new UiLabelBMFont(this, bitmapFont);//字体设置
		// Multiplier applied to both the floating number and the total; with 1, a gain of 50 adds
		// 50.
		int scale = 1;
		font.setValue(value * scale);
		font.setAnchor(0.5f, 0.5f);
		font.setScale(.8f, .8f);
		// 两个格子的中点（只给一个格子时就在该格子上），没有格子时放在屏幕外
		if (b == null)
			b = b1;
		if (b1 == null)
			b1 = b;
		// With no cell given, the floating number is placed at (−1000, −1000), off screen.
		float fx = -1000;
		float fy = -1000;
		float sx = -1000;
		float sy = -1000;
		if (b != null || b1 != null) {
			fx = b.getX();
			fy = b.getY();
			sx = b1.getX();
			sy = b1.getY();
		}
		// 飘出的加分数字
		font.setPosition((fx + sx) / 2, (fy + sy) / 2 + offsetY);
		font.addAction(action().sequence(action().moveBy(0, 20, 1), action().alpha(0.1f, 0.2f), action().remove()));
		addView(font);
		// The running score is kept only as the label's text and parsed back on each call.
		score.setValue(Integer.parseInt(score.getValue()) + value * scale);
		int showStar = 0;//显示
		int current = Integer.parseInt(score.getValue());//当前
		// Comparisons are strict, so a score equal to a threshold stays in the lower segment.
		if (current > starScore[0])
			showStar = 1;
		if (current > starScore[1])//打到一定的分数，达到几颗星星
			showStar = 2;

		// Each threshold passed whose star is still hidden lights once: it sets cake[i], shows the
		// star and bumps the cake animation state. The third star gets a higher hop.
		for (int i = 0; i < 3; i++) {
			if (current > starScore[i]) {
				if (!this.Star[i].findViewByName("star").isVisible()) {
					cake[i] = true;
					Star[i].findViewByName("star").setVisible(true);
					cakeanimate.setState(cakeanimate.getState() + 1);
					cakeanimate.setScale(1f, 1f);
					cakeanimate.setPosition(0f, 0f);
					cakeanimate.clearActions();
					if (i == 2) {
						cakeanimate.addAction(action().sequence(
								action().scaleTo(1.2f, .8f, 0.2f),
								action().parallel(action().moveBy(0f, 60f, 0.3f), action().scaleTo(0.6f, 1.4f, 0.3f)),
								action().delay(.1f), //
								action().parallel(action().moveBy(0f, -60f, 0.3f), action().scaleTo(1f, 1f, .3f))));
					} else {
						cakeanimate.addAction(action().sequence(
								action().scaleTo(1.1f, .9f, 0.2f),
								action().parallel(action().moveBy(0f, 40f, 0.3f), action().scaleTo(0.7f, 1.3f, 0.3f)),
								action().parallel(action().moveBy(0f, -40f, 0.3f), action().scaleTo(1f, 1f, 0.3f))));
					}
				}
			}
		}

		float p = bar.getProgress();
		float p1 = p;
		// The bar rises to 0.25 at the first threshold and to 0.375 at the second; past the third
		// p1 goes above 1, e.g. 3500 with the example thresholds gives 1.3125.
		if (showStar == 0) {
			p1 = (float) current / (float) starScore[0] * 0.5f * 0.5f;
		} else if (showStar == 1) {
			p1 = 0.25f + (float) (current - starScore[0]) / (float) (starScore[1] - starScore[0]) * 0.25f * 0.5f;
		} else {
			// Example with starScore {1000, 2000, 3000}: 500 points gives 0.125 and 1500 points
			// gives 0.25 + 0.5 * 0.125 = 0.3125. From the second star the bar runs on from 0.375
			// and is full at the third, so 2500 points gives 0.6875.
			p1 = 0.375f + (float) (current - starScore[1]) / (float) (starScore[2] - starScore[1]) * 0.625f;
		}

		// Works out to (p1 − p) × 2 seconds; going from 0.125 to 0.3125 takes 0.375 s.
		float duration = (p1 - p) / 0.5f * 100 * 0.01f;
		bar.addAction(bar.obtainProgressTo(p1, duration));
	}


	/**
	 * 步数奖励：动作结束后把剩余步数逐步转为奖励，否则等动作结束后再执行。
	 */
	private void stepBouns() {
		if (!bonusTime)
			return;
		// If the grid is busy, the bonus waits: bottle_1 polls each frame with a forever action
		// until the grid is idle, then clears it and calls this again.
		if (gridGroup.completeAction()) {
			System.out.println("stepBouns--------------");
			showToast(4);
			playSound(GameCsvData.getAudioPath(27));
			if (gridGroup.completeAction()) {
				gridGroup.bornBlock(true);
			}
			// Moves left when the bonus starts; each one becomes a tick below.
			final int oldStep = Integer.parseInt(step.getValue());
			SequenceAction sa = action().sequence();
			sa.addAction(action().delay(2.0f));
			// The TopFrame bottle image is shown on the screen at (410, 828), the same point
			// passed to starBouns.
			final UiImageView imageView = (UiImageView) TopFrame.findViewByName("bolizi");
			imageView.setVisible(true);
			imageView.setAlpha(0);
			imageView.setSize(80, 80);
			imageView.setAnchor(0.5f, 0.5f);
			imageView.setPosition(410, 828);
			imageView.setScale(0.5f, 0.5f);
			addView(imageView);
			// With no moves left the loop adds nothing, so the bonus finish is started at once.
			if (oldStep == 0) {
				gridGroup.readyBonus();
			}
			// Waits 0.05 s per newly born block; 20 blocks add 1 s.
			sa.addAction(action().delay(gridGroup.getNewBornBlock() * .05f));
			// One tick every 0.4 s: the bottle flashes, the counter drops by one and, when
			// starBouns returns false, 100 points are added. With 3 moves left, ticks fall 0.4,
			// 0.8 and 1.2 s after the opening delays, and readyBonus runs 1.2 s after the last.
			for (int i = 1; i <= oldStep; i++) {
				final int ii = i;
				sa.addAction(action().delay(.4f, action().run(new Runnable() {
					@Override
					public void run() {
						imageView.addAction(action().sequence(
								action().parallel(action().alpha(1, 0.1f), action().scaleTo(1, 1, 0.1f)), //
								action().parallel(action().alpha(0, 0.1f), action().scaleTo(.5f, .5f, 0.1f))));
						setStep(-1);// 每次步数减少1
						playSound(GameCsvData.getAudioPath(30));

						if (!gridGroup.starBouns(410, 828)) {
							setBarProgress(100, null, null);
						}
						if (ii == oldStep) {
							imageView.addAction(action().delay(1.2f, action().run(new Runnable() {
								@Override
								public void run() {
									gridGroup.readyBonus();
								}
							})));
						}
					}
				})));
			}
			step.addAction(sa);
			return;
		}
		System.out.println("bottle_1-----");

		bottle_1.addAction(action().forever(action().run(new Runnable() {
			@Override
			public void run() {
				if (gridGroup.completeAction()) {
					bottle_1.clearActions();
					stepBouns();
				}
			}
		})));
	}

	/**
	 * 切换道具2的选中特效。
	 */
	public void showPropEffect() {
		// Toggles by whether an effect is present; adding plays effect 8 at (0, −35) in the group.
		if (effectGroup.hasChildren()) {
			effectGroup.clearChildren();
		} else {
			effectGroup.addView(effectSystem.showEffect(8, 0, -35));
		}
	}

	/**
	 * 游戏界面文字信息显示。
	 * @param i ,相应的信息。
	 */
	public void showToast(int i) {
		// Indices 0 to 3 share one slot: showing any tip first hides and resets those four. Tips
		// above 4 appear at once at 0.7 scale; lower ones bounce in from 0.2 over 0.2 s. All fade
		// after 1.3 s, and effect 9 plays at the tip, moved into effect-layer space by −offsetY.
		if (i > 10)
			return;
		UiImageView imageView = tip[i];
		for (int ii = 0; ii < 4; ii++) {
			tip[ii].clearActions();
			tip[ii].setScale(1, 1);
			tip[ii].setAlpha(1);
			tip[ii].setVisible(false);
		}

		imageView.setVisible(true);
		imageView.setSize(imageView.getImage().getWidth(), imageView.getImage().getHeight());
		imageView.setScale(0.2f, 0.2f);
		imageView.setAlpha(1f);
		SequenceAction action = action().sequence();
		if (i > 4) {
			imageView.setPosition(270, 480);
			imageView.setScale(0.7f, 0.7f);
		} else {
			imageView.setAlpha(0f);
			action.addAction(action().sequence(
					action().parallel(action().scaleTo(1f, 1f, .2f, Interpolation.bounce), action().alpha(1f, .2f))));
		}
		imageView.setPosition(tip[i].getX(), tip[i].getY());
		imageView.setAnchor(.5f, .5f);
		action.addAction(action().sequence(action().delay(1.3f),
					action().alpha(0.1f, 0.2f),
					action().run(new Runnable(){
						@Override
						public void run() {
							imageView.setAlpha(0f);
						}
					})));
		imageView.addAction(action);
		addView(imageView);
		effectSystem.addView(effectSystem.showEffect(9, imageView.getX(), imageView.getY() - offsetY));
	}

	/**
	 * 使用道具4：增加步数或时间。
	 */
	public void stepUp() {
		// A guided use is free and clears the guide flag; otherwise a prop is spent if one remains.
		if (isTimeLevel) {
			if (!GameData.guideProp4)
				if (GameData.propType[4] > 0)
					GameData.propType[4]--;

			GameData.guideProp4 = false;
			showToast(6);
			setStep(15);// 时间加15秒
		} else {
			if (!GameData.guideProp4)
				if (GameData.propType[4] > 0)
					GameData.propType[4]--;

			GameData.guideProp4 = false;
			showToast(5);

			setStep(5);// 增加5步
		}

		refresh();// 刷新道具

	}

	/**
	 *
	 * @param i 步数变化量。i>=5时逐个动画增加步数；新步数小于5时步数闪红。
	 */
	public void setStep(int i) {
		int oldStep = Integer.parseInt(step.getValue());
		// A −1 tick is ignored at zero, so the clock and bonus ticks never push the counter below
		// 0; any other change always applies.
		if (oldStep > 0 || i != -1) {
			final int newStep = oldStep + i;
			// Gains of 5 or more count up one by one after 0.6 s, each step taking 0.2 s. With 3
			// left and +5, the labels show 4 to 8 over about 1.6 s, then step is set to 8. The
			// early return skips the zero and low-count checks.
			if (i >= 5) {
				stopMusic(1);//第二个音乐：倒计时。
				SequenceAction sequenceAction = action().sequence();
				sequenceAction.addAction(action().delay(.6f));
				final int t = i;
				// The parameter i is reused as the loop counter; t keeps the original gain.
				for (i = 0; i < t; i++) {
					final int i2 = i;
					sequenceAction.addAction(
							action().parallel(action().scaleTo(1.5f, 1.5f, .2f, step1), action().alpha(0, .2f, step1)));
					sequenceAction.addAction(action().run(new Runnable() {
						@Override
						public void run() {
							step1.setAlpha(1);
							step1.setScale(1, 1);
							step1.setValue(oldStep + (i2 + 1));
							step.setValue(oldStep + (i2 + 1));
						}
					}));
				}
				sequenceAction.addAction(action().run(new Runnable() {
					@Override
					public void run() {
						step1.setAlpha(0);
						step.setValue(newStep);
					}
				}));
				timeActor.addAction(sequenceAction);
				step.addAction(action().forever(action().color(Color.WHITE)));
				return;
			}


			step.setValue(newStep);

			// At zero, after 1.2 s, a score level wins if the first star is lit and otherwise
			// loses. A target level loses if any Task is left, and does nothing here when all are
			// done. Both loss paths are skipped during bonus time.
			if(newStep == 0 ) {
				step.addAction(action().delay(1.2f,action().run(new Runnable() {
					@Override
					public void run() {
						if (isScoreLevel) {
							if (Star[0].findViewByName("star").isVisible()) {//是否显示星星
								showStageClear();//显示闯关成功
							} else {
								if (bonusTime)
									return;
								stopMusic(1);
								addDialog(new StageLoseDialog(GameScreen.this));
							}
						} else {
							if (bonusTime)
								return;
							boolean lose = false;
							for (int i = 0; i < Task.length; i++) {
								if (Task[i] > 0) {
									lose = true;
									break;
								}

							}
							if (lose) {
								stopMusic(1);
								getDialogRoot().addView(new StageLoseDialog(GameScreen.this));
							}
						}

					}
				})));
			}
			// Fewer than 5 left outside bonus time starts the countdown track on channel 1 and
			// flashes the label red; otherwise that track is stopped.
			if(newStep < 5  && !bonusTime){
				playMusic(1, GameCsvData.getAudioPath(9));//第二个音乐：倒计时。
				step.addAction(action().forever(
						action().sequence(
								action().color(Color.RED, 0.5f, Interpolation.swingIn),
								action().color(Color.WHITE, 0.5f))));
			}else{
				stopMusic(1);
			}

			if (bonusTime) {
				stopMusic(1);
				step.addAction(action().forever(action().color(Color.WHITE)));
			}
			step1.setAlpha(1);
			// step1 shows newStep − i, the old value, which swells to 2× and fades. Going from 7
			// to 6, step shows 6 while a 7 blows away.
			step1.setValue(newStep - i);
			step1.addAction(action().
					sequence(action().parallel(action().scaleTo(2, 2, .3f), action().alpha(0, .3f)),
					action().run(new Runnable() {
				@Override
				public void run() {
					step1.setScale(1, 1);
				}
			})));
		}

	}

	/**
	 *  显示任务目标。
	 */
	public void showTask() {
		// Setting showTarget also starts the time-level clock in updateScreen.
		showTarget = true;
		if (isScoreLevel) {
			targetScoreLabel.setVisible(true);
		} else {
			for (int i = 0; i < Task.length; i++) {
				target[i].setVisible(true);
			}
		}
	}

	/**
	 * 调用道具2 来动画效果。 得到是使用道具2点的地方，坐标(x,y)。
	 * 然后道具显示在图标的左边。
	 */
	public void popAnimation(float x, float y) {
		// The bottle appears 100 px left of the touch, waits 0.2 s, tilts to 30° while growing to
		// 1.5 over 0.8 s, and snaps to −40° over 0.2 s. After 0.2 s more it is reset and hidden,
		// about 1.4 s in all.
		prop2Img.setPosition(x - 100, y);
		prop2Img.setVisible(true);
		SequenceAction sa = action().sequence();
		sa.addAction(action().delay(.2f));

		sa.addAction(action().parallel(action().rotateTo(30, .8f, Interpolation.swingIn),
				action().scaleTo(1.5f, 1.5f, .8f, Interpolation.swingIn)));

		sa.addAction(action().parallel(action().rotateTo(-40, .2f, Interpolation.swingIn),
				action().scaleTo(1f, 1f, .2f, Interpolation.swingIn)));
		sa.addAction(action().delay(.2f));
		sa.addAction(action().run(new Runnable() {
			@Override
			public void run() {
				prop2Img.setScale(1, 1);
				prop2Img.setRotation(0);
				prop2Img.setVisible(false);
			}
		}));
		prop2Img.addAction(sa);
	}

	/**
	 * 展开或收起设置菜单（音乐、音效开关与退出按钮）
	 */
	private void setAnimation() {
		// The fly-out actions are added to setting but aim at the items, so setting.hasActions()
		// marks a menu still moving; toggles during that time are ignored.
		if (setting.hasActions())
			return;
		// Item visibility is the open or closed state. Opening moves dialogFrame onto the screen
		// root, then adds the overlay and the setting button into it. The three items fly out 0.1
		// s apart and become touchable only on arrival.
		if (!set_music.isVisible()) {
			addView(dialogFrame);
			set_music.setVisible(true);
			set_sound.setVisible(true);
			exitBtn.setVisible(true);
			setting.findViewByName("setImg").addAction(action().sequence(action().scaleTo(1.1f, 1.1f, 0.1f, Interpolation.swing),
					action().scaleTo(1, 1)));
			setting.addAction(action().sequence(
					action().parallel(action().scaleTo(0.8f, 0.8f, 0.5f, exitBtn),
							action().moveBy(15, 120, 0.5f, Interpolation.swing, exitBtn)), action().run(new Runnable() {
								@Override
								public void run() {
									exitBtn.setTouchable(Touchable.self);
								}
							})));
			setting.addAction(action().sequence(action().delay(0.1f),
					action().parallel(action().scaleTo(0.8f, 0.8f, 0.5f, set_music),
							action().moveBy(90, 90, 0.5f, Interpolation.swing, set_music)),
					action().run(new Runnable() {
						@Override
						public void run() {
							set_music.setTouchable(Touchable.self);
						}
					})));
			setting.addAction(action().sequence(action().delay(0.2f),
					action().parallel(action().scaleTo(0.8f, 0.8f, 0.5f, set_sound),
							action().moveBy(120, 15, 0.5f, Interpolation.swing, set_sound)),
					action().run(new Runnable() {
						@Override
						public void run() {
							set_sound.setTouchable(Touchable.self);
						}
					})));
			shadow.addAction(action().alpha(0.7f, .3f));
			dialogFrame.addView(shadow);
			shadow.setTouchable(Touchable.self);
			dialogFrame.addView(setting);

		} else {
			// Touch is cut first so the items can't be tapped while they retract. The moves
			// exactly undo the opening offsets, and the setting button goes back into widget at
			// the end.
			set_sound.setTouchable(Touchable.none);
			set_music.setTouchable(Touchable.none);
			exitBtn.setTouchable(Touchable.none);

			setting.findViewByName("setImg").addAction(action().sequence(action().scaleTo(1.1f, 1.1f, 0.1f, Interpolation.swing),
					action().scaleTo(1, 1)));
			setting.addAction(action().sequence(
					action().parallel(action().scaleTo(0.1f, 0.1f, 0.5f, exitBtn),
							action().moveBy(-15, -120, 0.5f, Interpolation.swing, exitBtn))));

			setting.addAction(action().sequence(action().delay(0.1f), action().parallel(
					action().scaleTo(0.1f, 0.1f, 0.5f, set_music), action().moveBy(-90, -90, 0.5f, Interpolation.swing, set_music))));
			setting.addAction(action().sequence(action().delay(0.2f), action()
					.parallel(action().scaleTo(0.1f, 0.1f, 0.5f, set_sound), action()
							.moveBy(-120, -15, 0.5f, Interpolation.swing, set_sound)), action().run(new Runnable() {
								@Override
								public void run() {
									set_sound.setVisible(false);
									set_music.setVisible(false);
									exitBtn.setVisible(false);
									widget.addView(setting);
								}
							})));
			shadow.addAction(action().delay(0.2f, action().sequence(action().alpha(.0f, .3f), action().run(new Runnable() {

				@Override
				public void run() {
					shadow.setTouchable(Touchable.none);
				}
			}))));
		}
	}



	/**
	 * 显示闯关成功,达到任务目标 或者 分数目标。
	 */
	public void showStageClear() {
		// Returns early if a view named "StageWinDialog" already exists, so the win dialog opens
		// only once.
		if (findViewByName("StageWinDialog") != null)
			return;
		// The first star counts without a check because winning requires it; stars 2 and 3 add one
		// each if lit.
		int star = 1;
		for (int i = 1; i < 3; i++) {
			if (Star[i].findViewByName("star").isVisible())
				star++;
		}
		getDialogRoot().addView(new StageWinDialog(this, star));
		stopMusic(1);
	}


	@Override
	public void updateScreen(float delta) {
		super.updateScreen(delta);
		// timeActor is updated here as well as being a screen view; isGuide pauses only the clock
		// below.
		timeActor.update(delta);
		if (isGuide)
			return;
		// Once the target is shown and no count-up is running, each second of accumulated delta
		// takes one off the counter; resetting to 0 drops any excess over 1 s.
		if (isTimeLevel && showTarget && !timeActor.hasActions()) {

			time += delta;
			if (time > 1) {
				setStep(-1);
				time = 0;
			}
		}

	}

	float time = 0;// 时间关的秒数累计
	public boolean isGuide = false;

	@Override
	public boolean keyBack() {
		// Back toggles the settings menu only when no dialog is open.
		if (!getDialogRoot().hasChildren())
			setAnimation();
		return false;
	}

	@Override
	public void hide() {
		super.hide();
		dispose();
	}

	public EffectSystem getEffectSystem() {
		return effectSystem;
	}

	public MapData getMapData() {
		return mapData;
	}

	public GridGroup getGridGroup() {
		return gridGroup;
	}

	public GameCsvData getGameCsvData() {
		return gameCsvData;
	}

	public AnimateEffect getAnimateEffect() {
		return animateEffect;
	}

	@Override
	public void refresh() {
		UiLabelBMFont uiLabelBMFont = (UiLabelBMFont) Prop1.findViewByName("propNum");
		uiLabelBMFont.setValue(GameData.propType[1]);
		uiLabelBMFont = (UiLabelBMFont) Prop2.findViewByName("propNum");
		uiLabelBMFont.setValue(GameData.propType[2]);
		uiLabelBMFont = (UiLabelBMFont) Prop3.findViewByName("propNum");
		uiLabelBMFont.setValue(GameData.propType[3]);
		uiLabelBMFont = (UiLabelBMFont) Prop4.findViewByName("propNum");
		uiLabelBMFont.setValue(GameData.propType[4]);
	}

	/**
	 * Time of the last throttled play for each sound path.
	 */
	private final ObjectMap<String, Long> soundTimePoints = new ObjectMap<String, Long>();

	/**
	 * Only this two-argument overload throttles; one-argument calls go straight to the inherited
	 * playSound. A sound plays only if more than minMilliseconds have passed since its last
	 * throttled play. The first call reads 0 and always plays. With a 100 ms limit, a call 80 ms
	 * later is dropped and one 120 ms later plays.
	 */
	public void playSound(String filePath, int minMilliseconds) {
		long currentTimePoint = System.currentTimeMillis();
		long lastTimePointTmp = soundTimePoints.get(filePath, (long) 0);
		if ((currentTimePoint - lastTimePointTmp) > minMilliseconds) {
			soundTimePoints.put(filePath, currentTimePoint);
			super.playSound(filePath);
		}
	}

}
