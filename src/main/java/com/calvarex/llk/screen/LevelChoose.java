/*
 * Level-select screen: it builds a scrollable tiled map with one button for each map object named
 * level-N, decorates the map with looping animations, and lays a JSON-built HUD on top with coin,
 * energy, star and settings controls. The constructor runs initView, which picks the current level
 * from GameData.levelstar, places nowFrame and targeteffect on it and scrolls there; when next is
 * true, targetTo then moves one level forward and opens StageInfoDialog. Dialogs are stacked in
 * dialogFrame, and a per-frame action, backable and the shared click listener read its top child
 * to decide touchability and what back does. BigMapView holds the scroll position and offsets
 * drawing, clipping and hit-testing by it, while refresh re-reads GameData to update locks and
 * counters.
 */
package com.calvarex.llk.screen;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.calvarex.gdx.game.scene2d.Game;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.actions.Action;
import com.calvarex.gdx.game.scene2d.actions.FloatAction;
import com.calvarex.gdx.game.scene2d.actions.ParallelAction;
import com.calvarex.gdx.game.scene2d.actions.SequenceAction;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.listeners.GestureListener;
import com.calvarex.gdx.game.scene2d.listeners.TapListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiCheckBox;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;
import com.calvarex.gdx.utils.PreferencesUtils;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.AnimateEffect;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.dialog.EffectViewGroup;
import com.calvarex.llk.dialog.StageGiftBagDialog;
import com.calvarex.llk.dialog.StageInfoDialog;
import com.calvarex.llk.dialog.StageLockDialog;
import com.calvarex.llk.dialog.StageLoginDialog;
import com.calvarex.llk.dialog.StageSpinDialog;

/**
 * 选择关卡界面
 * 
 */
public class LevelChoose extends Screen implements RefreshInterface.Refreshable {
	private ViewGroup dialogFrame;
	BigMapView mapView;
	private StageInfoDialog stageInfoDialog;
	private EffectSystem effectSystem;
	private AnimateEffect animateEffect;
	/**
	 * Map position of the current level's button, taken in initView when the button for
	 * PlayerInfo.level is built.
	 */
	private float nowX = 0;
	private float nowY = 0;
	/**
	 * Map position of the level the markers point at; targetTo moves it, and GoBack, showBack and
	 * levelTo scroll against nextY.
	 */
	private float nextX = 0;
	private float nextY = 0;
	/**
	 * Full-screen transparent region placed behind the open settings menu; its touchability tells
	 * the dialogFrame action whether the menu is open.
	 */
	UiColorRegion shadow;
	UiImageView CoinFrame;
	UiImageView LifeFrame;
	public UiImageView TopFrame;
	UiImageView Image_setting;
	UiImageView tipsFrame;
	UiImageView nowFrame;
	UiImageView targeteffect;
	UiCheckBox set_sound;
	UiCheckBox set_music;
	UiButton exitBtn;
	UiWidget widget;
	UiButton GoBack;
	UiButton logBtn;
	UiButton moreGame;
	UiButton box_1;
	UiButton box_2;
	UiButton lotteryBtn;
	boolean next;
	/**
	 * When next is true, targetTo runs after initView has set PlayerInfo.level, so the markers
	 * advance from the last starred level to the one after it.
	 */
	public LevelChoose(Game game, boolean next) {
		super(game);
		setViewportSize(540, 960);
		effectSystem = new EffectSystem(this);
		initView(next);
		if(next)
		targetTo(PlayerInfo.level);
		playMusic(0, GameCsvData.getAudioPath(8));
		stopMusic(1);
	}
	

	/**
	 * 初始化界面
	 */
	private void initView(boolean next) {
		setSoundVolumeScale(GameCsvData.getAudioPath(32), 0.3f);
		setSoundVolumeScale(GameCsvData.getAudioPath(33), 0.3f);
		// Picks PlayerInfo.level as the highest index from 1 to 80 that passes the test: with
		// next, the last level that has at least one star; otherwise, the last level with any
		// entry at or above zero. For example, with stars 3,2,0 and then -1, next gives 2 and the
		// other branch gives 3.
		if(next)
			for(int i=1;i<81;i++)
		{
			if(GameData.levelstar[i]>0)
				PlayerInfo.level = i;
		}
		else

		for(int i=1;i<81;i++)
		{
			if(GameData.levelstar[i]>=0)
				PlayerInfo.level = i;
		}
		UiImageView bottomImg = new UiImageView(this, "data/levels_map/bottom.jpg");
		// The map is raised by 120 while the bottom image is lowered by 120 inside it;
		// BigMapView's render and clip code subtract the same 120 again.
		mapView = new BigMapView();
		mapView.setTouchable(Touchable.all);
		addView(mapView);
		mapView.moveBy(0, 120);
		bottomImg.moveBy(0, -120);
		mapView.addView(bottomImg);	
		
		
		animateEffect = new AnimateEffect(this);

		// 创建布局
		UiParser parser = new UiParser(this);
		widget = parser.parseWidgetByJson("data/ui/LevelChoose.json");
		widget.setTouchable(Touchable.children);
		widget.setName("widget");
		addView(widget);
		
		// levelFlag is only a template: it is centred, sized 70x70 and detached, and each level
		// button is a copy of it.
		ViewGroup levelGroup = (ViewGroup) findViewByName("levelFlag");
		levelGroup.setAnchor(0.5f, 0.5f);
		levelGroup.setSize(70, 70);
		levelGroup.remove();
		
		
		LevelClick levelClick = new LevelClick();
		// 创建所有关卡按钮
		for (MapObject object : mapView.mapObjects) {
			String objName = object.getName();
			// 包含level的关卡
			if (objName.startsWith("level-")) {
				
				// The suffix after "level-" must be an integer, or parseInt throws. N is the tag,
				// and the label, PlayerInfo.level and the levelstar index all use N+1.
				int levelNum = Integer.parseInt(objName.replace(
						"level-", ""));
				TextureMapObject textureObject = (TextureMapObject) object;
				float x = textureObject.getX();
				float y = textureObject.getY();
				float width = textureObject.getTextureRegion().getRegionWidth();
				float height = textureObject.getTextureRegion()
						.getRegionHeight();

				ViewGroup levelView = levelGroup.copy();
				// Centres the button on the tile object's texture region, since the group's anchor
				// was set to its middle.
				levelView.setPosition(x + 0.5f * width, y + 0.5f * height);
				levelView.addListener(levelClick);
				// 关卡的tag为编号，从0开始，显示的数字为编号+1
				levelView.setTag(levelNum);
				levelView.setName(objName); 
				UiLabelBMFont levelLabel = (UiLabelBMFont) levelView.findViewByName("level");
				levelLabel.setValue(levelNum+1);
				levelLabel.setVisible(true);
				// Only the button of the current level records its position into the now and next
				// fields and starts the blinking background (preset 11).
				if(levelNum+1 == PlayerInfo.level){
					System.out.println("level---"+PlayerInfo.level);
					nextX = levelView.getX();
					nowX = nextX;
					nextY = levelView.getY();
					nowY = nextY;
					UiImageView imageView = (UiImageView) levelView.findViewByName("Image_bg0_1");
					imageView.addAction(needAction(11));
				}
				// Gate levels 20, 40 and 60 get a lock icon when they lie above levelop*20. For
				// example, levelop 1 locks 40 and 60, levelop 0 locks all three, and levelop 3 or
				// more locks none.
				for(int i=60;i>GameData.levelop*20;i-=20){

					if(levelNum+1==i)
					{
						levelView.findViewByName("Image_suo").setVisible(true);

					}
				}
				// The background image is picked by the star value, so an entry of -1 shows
				// "Image_bg-1", and each value in use needs a matching child in the template.
				levelView.findViewByName("Image_bg"+GameData.levelstar[levelNum+1]).setVisible(true);
				mapView.addView(levelView);
				

			  }
		}
		// Scrolls so the current level sits about 460 units above the bottom of the view;
		// moveToTarget clamps the target to 0..2880.
		mapView.moveToTarget(nextY-460);

		TopFrame = (UiImageView) widget.findViewByName("TopFrame");
		LifeFrame = (UiImageView) widget.findViewByName("LifeFrame");
		CoinFrame = (UiImageView) widget.findViewByName("CoinFrame");
		tipsFrame = (UiImageView) widget.findViewByName("tipsFrame");
		CoinFrame.setTouchable(Touchable.all);
		LifeFrame.setTouchable(Touchable.all);
		TopFrame.setTouchable(Touchable.all);
		CoinFrame.addListener(listener);
		LifeFrame.addListener(listener);
		LifeFrame.findViewByName("lifeNum").moveBy(-5, 4);
		UiLabelBMFont CoinNum = (UiLabelBMFont) CoinFrame
				.findViewByName("CoinNum");
		CoinNum.setValue(GameData.Coin);
		// 添加对话框界面
		dialogFrame = (ViewGroup) widget.findViewByName("dialogFrame");
		// Never finishes, because update returns false. On every frame it disables TopFrame while
		// a dialog other than StageInfoDialog is on top of dialogFrame, or while shadow is in its
		// open-menu state (Touchable.self). shadow is assigned further down in initView, so it
		// must exist before the first update.
		dialogFrame.addAction(new Action() {  
            @Override  
            public boolean update(float delta) {  
            	if(dialogFrame.getChildren().size>0 && (dialogFrame.getChildren().peek() instanceof EffectViewGroup) && !dialogFrame.getChildren().peek().getName().equals("StageInfoDialog"))
            	{
            		TopFrame.setTouchable(Touchable.none);
            	}else
                if(shadow.getTouchable()==Touchable.self)
                	TopFrame.setTouchable(Touchable.none);
            	else
            		TopFrame.setTouchable(Touchable.all);
            	return false;  
            }  
        });
		Image_setting = ((UiImageView) widget.findViewByName("Image_setting"));
		Image_setting.addListener(listener);
		set_music = (UiCheckBox) Image_setting.findViewByName("set_music");
		set_sound = (UiCheckBox) Image_setting.findViewByName("set_sound");
		exitBtn = (UiButton) Image_setting.findViewByName("exitBtn");
		// A checked box means the sound or music is off, so the boxes store the inverse of the
		// GameData flags; the click handler turns them back with the same inversion.
		set_music.setChecked(!GameData.music);
		set_sound.setChecked(!GameData.sound);
		set_music.addListener(listener);
		set_sound.addListener(listener);
		exitBtn.addListener(listener);
		// The menu buttons start collapsed: scaled to 0.1 and untouchable. setAnimation grows them
		// and only makes each one touchable after its fly-out move ends.
		set_music.setScale(0.1f, 0.1f);
		set_sound.setScale(0.1f, 0.1f);
		set_music.setTouchable(Touchable.none);
		set_sound.setTouchable(Touchable.none);
		exitBtn.setTouchable(Touchable.none);
		lotteryBtn = (UiButton) widget.findViewByName("lotteryBtn");
		logBtn = (UiButton) widget.findViewByName("logBtn");
		logBtn.addListener(listener);
		moreGame = (UiButton) widget.findViewByName("moreGame");
		moreGame.addListener(listener);
		
		box_1 = (UiButton) widget.findViewByName("box_1");
		box_2 = (UiButton) widget.findViewByName("box_2");
		box_1.remove();box_2.addListener(listener);
		// Pulses box_2 between 0.8 and 1 scale in a one-second loop.
		box_2.addAction(action().forever(action().sequence(
				action().scaleTo(0.8f, 0.8f, 0.5f),
				action().scaleTo(1f, 1f, 0.5f))));
		
		

		lotteryBtn.findViewByName("newTips").setVisible(GameData.freeSpin);
		if(GameData.freeSpin){
			// This searches the whole screen by name and takes the first match, which is expected
			// to be the lotteryBtn child shown above.
			findViewByName("newTips").addAction(needAction(12));
		}

		lotteryBtn.addListener(listener);


		UiImageView Ghost1 = (UiImageView) widget
				.findViewByName("Ghost1");
		// The decorations are reparented from the HUD layout into the map, so their positions are
		// map coordinates and they scroll with the level buttons.
		Ghost1.setPosition(500, 3402);
		Ghost1.addAction(needAction(0));
		mapView.addView(Ghost1);
	
		UiImageView Ghost2 = (UiImageView) widget
				.findViewByName("Ghost2");
		Ghost2.setPosition(100, 3320);
		Ghost2.addAction(needAction(1));
		mapView.addView(Ghost2);


		UiImageView Greenfire = (UiImageView) widget
				.findViewByName("Greenfire");
		Greenfire.setPosition(500, 3520);
		Greenfire.addAction(needAction(2));
		UiImageView Greenfire1 = Greenfire.copy();
		Greenfire1.addAction(needAction(2));
		Greenfire1.setPosition(340, 3520);
		mapView.addView(Greenfire);
		UiImageView Greenfire2 = Greenfire.copy();
		Greenfire2.addAction(needAction(2));
		Greenfire2.setPosition(200, 3080);
		mapView.addView(Greenfire);
		mapView.addView(Greenfire1);
		mapView.addView(Greenfire2);
		

		UiImageView Snowman = (UiImageView) widget
				.findViewByName("Snowman");
		Snowman.setAnchor(0.5f, 0);
		Snowman.setPosition(50, 1610);
		Snowman.addAction(needAction(3));
		mapView.addView(Snowman);

		UiImageView bei = (UiImageView) widget
				.findViewByName("bei");
		bei.setAnchor(0.5f, 0);
		bei.setPosition(0, 1580);
		mapView.addView(bei);
		

		UiImageView Sandwind = (UiImageView) widget
				.findViewByName("Sandwind");
		// The sand-wind copies start off the left edge at x=-100; preset 4 carries them 1000 units
		// right and back.
		Sandwind.setPosition(-100, 500);
		Sandwind.addAction(needAction(4));
		UiImageView Sandwind1 = Sandwind.copy();
		Sandwind1.setPosition(-100, 600);
		Sandwind1.addAction(needAction(4));
		mapView.addView(Sandwind1);
		UiImageView Sandwind2 = Sandwind.copy();
		Sandwind2.setPosition(-100, 200);
		Sandwind2.addAction(needAction(4));
		mapView.addView(Sandwind2);
		mapView.addView(Sandwind);

		UiImageView Eyeball = (UiImageView) widget
				.findViewByName("Eyeball");
		UiImageView pupil = (UiImageView) Eyeball
				.findViewByName("pupil");
		Eyeball.setPosition(150, 3520);
		pupil.addAction(needAction(5));
		Eyeball.setScale(0.83f, 0.83f);
		mapView.addView(Eyeball);


		UiImageView sheep = (UiImageView) widget
				.findViewByName("sheep");
		sheep.setScale(0.83f, 0.83f);
		sheep.setPosition(280, 500);
		sheep.addAction(needAction(6));
		mapView.addView(sheep);
		
		
		nowFrame = (UiImageView)widget.findViewByName("nowFrame");
		// The marker floats 50 above the current level's centre and the pulse sits 5 above it;
		// targetTo keeps the same offsets when it moves them.
		nowFrame.setPosition(nowX, nowY+50);
		nowFrame.addAction(needAction(7));
		UiImageView Image_right = (UiImageView)nowFrame.findViewByName("Image_right");
		Image_right.addAction(needAction(8));
		UiImageView Image_left = (UiImageView)nowFrame.findViewByName("Image_left");
		Image_left.addAction(needAction(9));
		
		mapView.addView(nowFrame);
		
		targeteffect = (UiImageView)widget.findViewByName("targeteffect");
		targeteffect.setPosition(nowX, nowY+5);
		targeteffect.addAction(needAction(10));
		mapView.addView(targeteffect);
		
		GoBack = (UiButton)widget.findViewByName("GoBack");
		// GoBack starts hidden; showBack shows it only once the scroll leaves the current level
		// out of view.
		GoBack.addListener(listener);GoBack.setVisible(false);GoBack.setPosition(150, 50);
		
		

		EffectSystem.EffectActor sand = effectSystem.showEffect(1);
		EffectSystem.EffectActor snow = effectSystem.showEffect(2);
		snow.setPosition(360, 1440);
		sand.setPosition(10, 2540);
		mapView.addView(snow);
		mapView.addView(sand);

		UiLabelBMFont starNum = (UiLabelBMFont) TopFrame
				.findViewByName("starNum");
		// Adds up the stars of levels 1, 2, ... until the first negative entry, and shows that sum
		// over three times the number of levels counted. For example, 3,2,1 followed by -1 gives
		// "6/9". If levels 1 to 80 contain no negative entry, the label is left as it is.
		int count = 0;
		for(int i=1;i<81;i++){
			if(GameData.levelstar[i]<0)
			{
				starNum.setValue(count+"/"+(i-1)*3);
				break;
			}
			count+=GameData.levelstar[i];
		}

	

		shadow = new UiColorRegion(this);
		shadow.setName("shadow");
		shadow.setColor(0, 0, 0, 0);
		shadow.setSize(540, 960);
		// A click on the shadow goes through the listener, where it closes the settings menu.
		shadow.addListener(listener);
		
		
		needUp();
		
		final UiLabelBMFont timeNum = (UiLabelBMFont) findViewByName("TimeNum");
		final UiLabelBMFont lifeNum = (UiLabelBMFont) findViewByName("lifeNum");
		timeNum.addAction(new Action() {
			// Starting at 1 makes the very first update recompute energy and fill both labels,
			// without waiting a second.
			float delay = 1;
			
            @Override  
            public boolean update(float delta) {  
            	
            	delay+=delta;
            	if(delay>1)
            	{
            		GameData.calcEnergy();
            		lifeNum.setValue(GameData.getEnergy());
            		// The timer label shows "full" at maximum energy, and otherwise the string
            		// GameData.currEnergy returns.
            		if(GameData.fullEnergy())
            			timeNum.setValue("full");
            		else
            		timeNum.setValue(GameData.currEnergy());
            	}
                return false;  
            }
        });
		
		// This empty view only hosts the delayed action, which fires once the view has been added
		// to the screen.
		final View view = new View(this);
		
		// With gameStart and sign both set, the login dialog opens at once. Otherwise, after a 0.8
		// s delay (next) or a 0.1 s delay, sign again opens the login dialog. Failing that, and
		// only when getPayLevel is not 0, a gift bag opens: type 1 if energyMax is not 10, else
		// type 3 while box2 is false, else type 2.
		if(PlayerInfo.gameStart&&GameData.sign)
		addDialog( new StageLoginDialog(this, false));
		else{
		view.addAction(action().delay(next?0.8f:0.1f,action().run(new Runnable() {
		     @Override
		     public void run() {
		          if(GameData.sign)
		        	  addDialog(new StageLoginDialog(LevelChoose.this, false));
		          else
		        		  if(Sdk.pay.getPayLevel()!=0)
				        	  if(GameData.getEnergyMax()!=10)
								addView(new StageGiftBagDialog(LevelChoose.this,1));
			      			else if(!GameData.box2)
			      					addView(new StageGiftBagDialog(LevelChoose.this,3));
			      			else
			      					addView(new StageGiftBagDialog(LevelChoose.this,2));
					      	
		     }
		})));
		}
		addView(view);
		
	}
	
	
	/**
	 * Builds the looping animation for preset i. Steps go into a sequence, parallel groups are
	 * added to it as single steps, and the whole is wrapped in forever. An index with no case
	 * gives an empty sequence.
	 */
	private Action needAction(int i){
		SequenceAction action = action().sequence();
		ParallelAction parallel = action().parallel();
		ParallelAction parallel1 = action().parallel();
		switch (i) {
		case 0:
			action.addAction(action().moveBy(0, 20, 1));
			action.addAction(action().moveBy(0, -20, 2));
			break;
		case 1:
			action.addAction(action().moveBy(100, 0, 2));
			// A scaleTo with no duration flips the sprite horizontally at once, so the ghost faces
			// the way it walks; the +100 and -100 moves leave it where it began on each loop.
			action.addAction(action().scaleTo(-1, 1));
			action.addAction(action().moveBy(-100, 0, 2));
			action.addAction(action().scaleTo(1, 1));
			break;
		case 2:
			action.addAction(action().alpha(0.1f, 1.5f));
			action.addAction(action().alpha(1.0f, 1.0f));
			break;
		case 3:
			// Squash and stretch: four 0.4 to 0.6 s scale steps, then a 10-unit hop and a landing,
			// each paired with a swingOut rescale.
			action.addAction(action().scaleTo(0.95f, 0.9f, 0.4f));
			action.addAction(action().scaleTo(1.05f, 0.8f, 0.4f));
			action.addAction(action().scaleTo(0.95f, 0.9f, 0.4f));
			action.addAction(action().scaleTo(1.05f, 0.8f, 0.6f));
			parallel.addAction(action().moveBy(0, 10, 0.4f, Interpolation.swingOut));
			parallel.addAction(action().scaleTo(0.9f, 1f, 0.4f, Interpolation.swingOut));
			action.addAction(parallel);
			parallel1.addAction(action().moveBy(0, -10, 0.4f, Interpolation.swingOut));
			parallel1.addAction(action().scaleTo(0.95f, 0.9f, 0.4f, Interpolation.swingOut));
			action.addAction(parallel1);
			break;
		case 4:
			// Each random duration is drawn once, when the action is built, so every copy drifts
			// at its own fixed speed of 15 to 30 s per 1000 units; the four moves add up to zero
			// net travel.
			action.addAction(action().moveBy(1000, 0, MathUtils.random(15f,30f)));
			action.addAction(action().scaleTo(-1, 1));
			action.addAction(action().moveBy(-1000, 0, MathUtils.random(15f,30f)));
			action.addAction(action().alpha(0.1f, 1.5f));
			parallel.addAction(action().alpha(1.0f, 1.0f));
			parallel.addAction(action().scaleTo(1, 1));
			parallel.addAction(action().moveBy(1000, 0, MathUtils.random(15f,30f)));
			action.addAction(parallel);
			action.addAction(action().moveBy(-1000, 0, MathUtils.random(15f,30f)));
			break;
		case 5:
			// The pupil's moves add up to (0,0): (0,5)+(5,-2)+(-10,0)+(5,-3). This keeps it inside
			// the eyeball across loops.
			action.addAction(action().moveBy(0, 5, 0.5f));
			action.addAction(action().moveBy(5, -2, 0.5f));
			action.addAction(action().moveBy(-10, 0, 0.5f));
			action.addAction(action().moveBy(5, -3, 0.5f));
			break;
		case 6:
			action.addAction(action().moveBy(10, 3, 0.4f));
			action.addAction(action().moveBy(10, -3, 0.4f));	
			action.addAction(action().moveBy(10, 3, 0.4f));
			action.addAction(action().moveBy(10, -3, 0.4f));
			action.addAction(action().delay(1));
			// The sheep walks 40 right, waits, flips, walks 40 back and flips again; the -0.83 and
			// 0.83 scales match the 0.83 scale set on it in initView.
			action.addAction(action().scaleTo(-0.83f, 0.83f));
			action.addAction(action().moveBy(-10, -3, 0.4f));	
			action.addAction(action().moveBy(-10, 3, 0.4f));
			action.addAction(action().moveBy(-10, -3, 0.4f));	
			action.addAction(action().moveBy(-10, 3, 0.4f));
			action.addAction(action().delay(1));
			action.addAction(action().scaleTo(0.83f, 0.83f));
			break;
		case 7:
			action.addAction(action().moveBy(0, 20, 1.0f));
			action.addAction(action().moveBy(0, -20, 1.0f));
			break;
		case 8:
			action.addAction(action().scaleTo(0.2f, 1, 0.5f));
			action.addAction(action().scaleTo(1.0f, 1.0f, 0.5f));
			break;
		case 9:
			action.addAction(action().scaleTo(0.2f, 1, 0.5f));
			action.addAction(action().scaleTo(1.0f, 1.0f, 0.5f));
			break;
		case 10:
			// Pulse: full alpha, grow to 3x in 0.3 s, fade out in 0.1 s, then hold hidden for 2 s
			// while alpha and scale reset, about 2.4 s per loop.
			action.addAction(action().alpha(1));
			action.addAction(action().scaleTo(3, 3, 0.3f));
			action.addAction(action().alpha(0,0.1f));
			parallel.addAction(action().delay(2));
			parallel.addAction(action().alpha(0));
			parallel.addAction(action().scaleTo(1, 1));
			action.addAction(parallel);
			break;
		case 11:
			// Blink: fade out over 1 s and back in over 1 s.
			action.addAction(action().alpha(0,1));
			action.addAction(action().alpha(1,1));
			break;
		case 12:
			action.addAction(action().moveBy(0, 10, 0.4f,Interpolation.swing));
			action.addAction(action().moveBy(0, -10, 0.4f));
			break;

			
		}
		return action().forever(action);
	
		
	}
	/**
	 * level is the 1-based level now current, and level+1 is the level to move to. Returns without
	 * change if level is below 1, or if level+1 is gate 20, 40 or 60 and levelop is under 1, 2 or
	 * 3 respectively.
	 */
	public void targetTo(int level){
		
	
			if(level<1||(level+1==20&&GameData.levelop<1)||(level+1==40&&GameData.levelop<2)||(level+1==60&&GameData.levelop<3))
	
				return;
			// Turns a negative entry for the next level into 0, which counts as reached: star
			// totals, LevelClick and levelTo all treat 0 and above as playable.
			if(GameData.levelstar[level+1]<0)
				GameData.levelstar[level+1]=0;
				// Runs its body for exactly one i, level+1. For example, level 5 stops the blink
				// on view "level-4" (shown as 5) and starts it on "level-5" (shown as 6), which
				// becomes the next target.
				for (int i = 1; i < 81; i++) {
					if(i == level+1){
					
					UiImageView imageView = (UiImageView) ((ViewGroup) mapView.findViewByName("level-"+(i-2))).findViewByName("Image_bg0_1");
					imageView.clearActions();
					imageView.setAlpha(1);
					
					ViewGroup levelView = (ViewGroup) mapView.findViewByName("level-"+(i-1));
					UiImageView imageView1 = (UiImageView) levelView.findViewByName("Image_bg0_1");
					imageView1.addAction(needAction(11));
					levelView.findViewByName("Image_bg"+GameData.levelstar[i]).setVisible(true);
					// Hides the -1 background that initView showed while this level's entry was
					// still negative.
					levelView.findViewByName("Image_bg-1").setVisible(false);	
					nextX = levelView.getX();
					nextY = levelView.getY();
					}
			}
		
				float useTime = 0.4f;
				// The marker glides to the new level in useTime. The pulse is hidden and stopped
				// at once, then restarted at the new position after the same delay, so it does not
				// play while the marker is still moving.
				nowFrame.addAction(action().moveTo(nextX, nextY+50,useTime));
				targeteffect.setAlpha(0);
				targeteffect.clearActions();
				targeteffect.addAction(action().delay(useTime,action().run(new Runnable() {
					
				     @Override
				     public void run() {
				    	 targeteffect.addAction(needAction(10));
							targeteffect.setPosition(nextX, nextY+5);
							// PlayerInfo.level is only updated when the delay ends, just before
							// StageInfoDialog opens, so the dialog reads the new level.
							PlayerInfo.level = level+1;
							dialogFrame.addView(new StageInfoDialog(LevelChoose.this));
				     }
				})));
				// Jumps the map to the new level with no animation; floatChanged clamps the value
				// to 0..3000.
				mapView.floatChanged(nextY-480);
			
	
	}
	/**
	 * Puts a cloud effect on each add icon. The life icon gets one only while energyMax is not 10,
	 * and at 10 its children are cleared instead; the coin icon always gets one.
	 */
	private void needUp(){
		EffectSystem.EffectActor cloud1 = effectSystem.showEffect(14);
		EffectSystem.EffectActor cloud2 = effectSystem.showEffect(14);
		cloud1.setName("up");
		cloud1.moveBy(37, -13);
		cloud2.moveBy(37, -13);
		UiImageView add1 = (UiImageView)LifeFrame.findViewByName("Image_add");
		UiImageView add2 = (UiImageView)CoinFrame.findViewByName("Image_add");
		if(GameData.getEnergyMax()!=10)
			add1.addView(cloud1);
		else
			add1.clearChildren();
		add2.addView(cloud2);
	}
	/**
	 * 设置菜单的弹出与收回动画
	 */
	private void setAnimation() {
		// While any menu animation is running the call does nothing, so the menu cannot be toggled
		// halfway through; the visibility of set_music tells whether the menu is open.
		if (!Image_setting.hasActions()) {
			if (!set_music.isVisible()) {// 弹出
				TopFrame.setTouchable(Touchable.none);
				set_music.setVisible(true);
				set_sound.setVisible(true);
				exitBtn.setVisible(true);
				Image_setting.findViewByName("setImg").addAction(
						action().sequence(
								action().scaleTo(1.1f, 1.1f, 0.1f,Interpolation.swing),
								action().scaleTo(1f, 1f)));
				// The three buttons fly out with delays of 0, 0.1 and 0.2 s, and each one becomes
				// clickable only when its own move ends. The actions sit on Image_setting, so its
				// hasActions guard covers the whole animation.
				Image_setting.addAction(action().sequence(
						action().parallel(
								action().scaleTo(0.8f, 0.8f, 0.5f, exitBtn),
								action().moveBy(15, 120, 0.5f,Interpolation.swing, exitBtn)),action().run(new Runnable() {

							     @Override
							     public void run() {
							    	 exitBtn.setTouchable(Touchable.self);	
							     }
							})));
				Image_setting.addAction(action().sequence(action().delay(0.1f),
						action().parallel(
								action().scaleTo(0.8f, 0.8f, 0.5f, set_music),
								action().moveBy(90, 90, 0.5f,Interpolation.swing,set_music)),action().run(new Runnable() {

							     @Override
							     public void run() {
							    	set_music.setTouchable(Touchable.self);	
							     }
							})));
				Image_setting.addAction(action().sequence(action().delay(0.2f),
						action().parallel(
								action().scaleTo(0.8f, 0.8f, 0.5f, set_sound),
								action().moveBy(120, 15, 0.5f,Interpolation.swing, set_sound)),action().run(new Runnable() {

							     @Override
							     public void run() {
							    	 set_sound.setTouchable(Touchable.self);
							     }
							})));
				// The shadow fades in to 0.7 alpha and is set to Touchable.self; the per-frame
				// action in initView reads that state to keep TopFrame disabled.
				Image_setting.addAction(action().alpha(0.7f , 0.3f, shadow));
				shadow.setTouchable(Touchable.self);
				// Moves shadow and Image_setting into dialogFrame; backable finds Image_setting
				// there and knows the menu is open.
				dialogFrame.addView(shadow);
				dialogFrame.addView(Image_setting);
			} else {// 收回
				TopFrame.setTouchable(Touchable.all);
				set_sound.setTouchable(Touchable.none);
				set_music.setTouchable(Touchable.none);
				exitBtn.setTouchable(Touchable.none);
				Image_setting.findViewByName("setImg").addAction(
						action().sequence(
								action().scaleTo(1.1f, 1.1f, 0.1f,Interpolation.swing),
								action().scaleTo(1f, 1f)));
				// The closing moves are the exact inverse of the opening ones, (-15,-120),
				// (-90,-90) and (-120,-15), so the buttons go back to their starting positions.
				Image_setting.addAction(action().sequence(
						action().parallel(
								action().scaleTo(0.1f, 0.1f, 0.5f, exitBtn),
								action().moveBy(-15, -120, 0.5f,Interpolation.swing, exitBtn))));
				Image_setting.addAction(action().sequence(
						action().delay(0.1f),
						action().parallel(
								action().scaleTo(0.1f, 0.1f, 0.5f, set_music),
								action().moveBy(-90, -90, 0.5f,Interpolation.swing, set_music))));
				Image_setting.addAction(action().sequence(
						action().delay(0.2f),
						action().parallel(
								action().scaleTo(0.1f, 0.1f, 0.5f, set_sound),
								action().moveBy(-120, -15, 0.5f,Interpolation.swing, set_sound)),action().run(new Runnable() {

							     @Override
							     public void run() {
							          // Runs when the last button finishes, about 0.7 s in: hides
							          // the buttons and puts Image_setting, dialogFrame and
							          // TopFrame back into widget.
							          set_sound.setVisible(false);
										set_music.setVisible(false);
										exitBtn.setVisible(false);
							    	 widget.addView(Image_setting);
										widget.addView(dialogFrame);
										widget.addView(TopFrame);
							     }
							})));
				// After 0.2 s the shadow fades out over 0.3 s and only then stops taking touches.
				shadow.addAction(action().delay(0.2f,action().sequence(action().alpha(0,0.3f),action().run(new Runnable() {

				     @Override
				     public void run() {
				    	 shadow.setTouchable(Touchable.none);			    	 
				     }
				}))));
			}
		}
	}

	/**
	 * 特效系统
	 */
	public EffectSystem getEffectSystem() {
		return effectSystem;
	}

	public AnimateEffect getAnimateEffect() {
		return animateEffect;
	}

	@Override
	public boolean backable() {
		// Back closes the top dialog if one is showing, else closes the settings menu if it is
		// open, else saves GameData to preferences and exits. It returns true in every case, so
		// the back press is always consumed.
		if (dialogFrame.getChildren().size>0 && (dialogFrame.getChildren().peek() instanceof EffectViewGroup) ) {
				dialogFrame.getChildren().peek().remove();
		} else if(dialogFrame.findViewByName("Image_setting")!=null){
			setAnimation();
		}else{
			PreferencesUtils.savePreferences(GameData.class, null);
			Sdk.ad.exitGame();
		}
		return true;
	}

	@Override
	public void hide() {
		super.hide();
		// The screen is disposed as soon as it is hidden, so it cannot be shown again after
		// leaving.
		dispose();
	}

	/**
	 * 事件监听器
	 */
	private ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
			// Dispatches by view name. Most actions wait until no settings animation is running on
			// Image_setting, so clicks during the menu's open and close are ignored.
			String name = target.getName();
			if(name.equals("GoBack")){
				mapView.moveToTarget(nextY-460);
				if(widget != null && widget.findViewByName("GoBack")!=null)
					widget.findViewByName("GoBack").setVisible(false);
			}
			else if(name.equals("LifeFrame")){
				UiImageView add = (UiImageView) LifeFrame.findViewByName("Image_add");
				// The life add icon opens gift bag 1 only while energyMax is not 10; the
				// hasActions check ignores taps while its 0.2 s shake is still playing.
				if(!add.hasActions() && GameData.getEnergyMax()!=10){
					add.addAction(action().sequence(action().moveBy(-5, 0, 0.1F), action().moveBy(5, 0, 0.1F)));
					dialogFrame.addView( new StageGiftBagDialog(LevelChoose.this,1));
				}
				
				
			}
			else if(name.equals("Image_setting") && !Image_setting.hasActions()){
				setAnimation();
				
			}
			else if(name.equals("CoinFrame")){
				UiImageView add = (UiImageView) CoinFrame.findViewByName("Image_add");
				if(!add.hasActions()){
					add.addAction(action().sequence(action().moveBy(-5, 0, 0.1f), action().moveBy(5, 0, 0.1F)));
					dialogFrame.addView(new StageGiftBagDialog(LevelChoose.this,2));
				}
				
			}
			else if(name.equals("set_sound")&& !Image_setting.hasActions()){
				
				// Inverted because a checked box means off.
				setSoundEnable(set_sound.isChecked()?false:true);
		
					
				
			}else if(name.equals("set_music")&& !Image_setting.hasActions()){
				setMusicEnable(set_music.isChecked()?false:true);
			}else if(name.equals("shadow")&& !Image_setting.hasActions())
				setAnimation();
			else if(name.equals("exitBtn")&& !Image_setting.hasActions())
			{
				PreferencesUtils.savePreferences(GameData.class, null);
				Sdk.ad.exitGame();
			}
			else if(name.equals("logBtn")&& !Image_setting.hasActions())
				addDialog(new StageLoginDialog(LevelChoose.this, false));
			else if(name.equals("lotteryBtn")&& !Image_setting.hasActions())
				dialogFrame.addView(new StageSpinDialog(LevelChoose.this));
			else if(name.equals("box_2")&& !Image_setting.hasActions())
				dialogFrame.addView(new StageGiftBagDialog(LevelChoose.this,3));
			else if(name.equals("moreGame")&& !Image_setting.hasActions())
				Sdk.ad.moreGame();
		}
	
	};

	/**
	 * Scrolling map view: position (0..3000) is how far up the map the view has scrolled. Drawing,
	 * clipping and coordinate conversion all offset by -position, so children keep fixed map
	 * coordinates.
	 */
	private class BigMapView extends UiWidget implements
			FloatAction.FloatAdapter {
		private final TiledMap tiledMap;
		private final MapObjects mapObjects;
		private final OrthogonalTiledMapRenderer mapRenderer;
		private float position;

		public BigMapView() {
			super(LevelChoose.this);
			setClip(true);
			setSize(540, 960);
			// 加载地图
			tiledMap = getGame().getTiledMap("data/levels_map/newmap.tmx");
			mapObjects = tiledMap.getLayers().get("levels").getObjects();
			// The empty beginRender and endRender make the map renderer draw into the screen's
			// already running batch instead of opening and closing its own.
			mapRenderer = new OrthogonalTiledMapRenderer(tiledMap,
					LevelChoose.this.getImageRenderer()) {
				@Override
				protected void beginRender() {
				}

				@Override
				protected void endRender() {
				}
			};

			// 添加手势监听
			addListener(new GestureListener() {
				private final int mapLength = 3000;

				// 移除currentAction达到停止惯性滑动的效果
				@Override
				public void touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// Touching down clears the running scroll action, so a fling or moveToTarget
					// stops under the finger.
					clearActions();
				}
				
				// 滑动手势
				@Override
				public void pan(InputEvent event, float x, float y,
						float deltaX, float deltaY) {
					// The map follows the finger: dragging up lowers position. The result is
					// clamped to 0..mapLength.
					floatChanged(Math.max(0, Math.min(mapLength, position
							- deltaY)));
					showBack();
				}

				// 快滑手势
				@Override
				public void fling(InputEvent event, float velocityX,
						float velocityY, int button) {
					// Flings slower than 400 are ignored. Faster ones scroll by half their
					// velocity, clamped to 0..mapLength, over distance/1200 seconds. For example,
					// velocityY 2000 scrolls 1000 units in about 0.83 s.
					float velocity = Math.abs(velocityY);
					if (velocity < 400)
						return;

					velocity *= 0.5f * Math.signum(velocityY);
					float nextPosition = Math.max(0, Math.min(mapLength,
							position - velocity));
					addAction(action().floatTo(position, nextPosition,
							BigMapView.this,
							Math.abs(nextPosition - position) / 1200,
							Interpolation.pow3Out));
					showBack();
				}
			});

		}
		/**
		 * Animates the scroll at 1200 units per second with pow3Out easing, after clamping the
		 * target to 0..2880. For example, going from 0 to 1200 takes 1 s. Gestures and
		 * floatChanged allow up to 3000.
		 */
		private void moveToTarget(float targetPosition) {
			if (targetPosition < 0)
				targetPosition = 0;
			else if (targetPosition > 2880)
				targetPosition = 2880;

			BigMapView.this.addAction(action().floatTo(position, targetPosition,
					BigMapView.this, Math.abs(targetPosition - position)
							/ 1200, Interpolation.pow3Out));
			
		}
		
		/**
		 * Shows GoBack only while the level marker is in the map and the target level lies outside
		 * the band from position-120 to position+840. For example, at position 1000 a nextY of 500
		 * shows it and 1200 hides it.
		 */
		private void showBack(){
			if (findViewByName("nowFrame")!=null) {
					if(nextY<position-120){
					if(widget != null && widget.findViewByName("GoBack")!=null)
					widget.findViewByName("GoBack").setVisible(true);
					}
					else if(nextY>position+960-120){
						if(widget != null && widget.findViewByName("GoBack")!=null)
						widget.findViewByName("GoBack").setVisible(true);
					}
					else{
						if(widget != null && widget.findViewByName("GoBack")!=null)
					widget.findViewByName("GoBack").setVisible(false);
					}
			}
			
			}

		private final float offsetY() {
			return -position;
		}

		@Override
		public void render(ImageRenderer batch, float parentAlpha) {
			applyTransform(batch, computeTransform());
			batch.setColor(computePackedColor(parentAlpha));

			// The view bounds start at y = position - 120, matching the 120 the map was raised by
			// in initView.
			mapRenderer.getViewBounds().set(0, -offsetY() - 120, 0, 0);
			mapRenderer.render();

			resetTransform(batch);
			super.render(batch, parentAlpha);
		}

		@Override
		protected Matrix4 computeTransform() {
			float offsetX = getX(), offsetY = getY();
			// Subtracts position from the view's y, so a larger position draws the map lower and
			// shows its higher parts.
			offsetY += offsetY();
			return computeTransform(offsetX, offsetY, getScaleX(), getScaleY(),
					getRotation());
		}

		@Override
		protected Rectangle computeClipArea() {
			Rectangle area = super.computeClipArea();
			// Moves the clip rectangle by position-120 to cancel the scroll and lift offsets in
			// the transform, and makes it 1080 tall, 960 plus 120.
			area.y -= (offsetY() + 120);
			area.height = 1080;
			return area;
		}

		@Override
		public Vector2 convertLocalToParentCoords(Vector2 coord) {
			// The coordinate conversions and inside apply the same -position offset as
			// computeTransform, so taps reach level buttons at their map coordinates.
			coord.y += offsetY();
			super.convertLocalToParentCoords(coord);
			return coord;
		}

		@Override
		public Vector2 convertParentToLocalCoords(Vector2 coord) {
			super.convertParentToLocalCoords(coord);
			coord.y -= offsetY();
			return coord;
		}

		@Override
		public boolean inside(float x, float y) {
			return super.inside(x, y + offsetY());
		}

		@Override
		public void floatChanged(float value) {
			// Every scroll change (pan, floatTo animations, targetTo) comes through here, and
			// after clamping it updates GoBack's visibility.
			position = value;
			if (position < 0) {
				position = 0;
			} else if (position > 3000) {
				position = 3000;
			}
			
			showBack();	
		}
	}

	/**
	 * 关卡按钮的点击事件
	 */
	private class LevelClick extends TapListener {
		@Override
		public void tap(InputEvent event, View target, float x, float y) {
			// The tag holds N from the map object name, so the level number is N+1.
			int level = target.getTag();
			ViewGroup levelGroup = (ViewGroup)target;
			System.out.println(""+(level+1));
			PlayerInfo.level = level+1;
			// With no energy, a tap shows the tips banner when energyMax is 10 and otherwise opens
			// gift bag 1, whatever the level.
			if( GameData.getEnergy()<1)
			{
				if(GameData.getEnergyMax()==10)
					showTipsFrame();
				else
					dialogFrame.addView(new StageGiftBagDialog(LevelChoose.this,1));
			}
				else{
				// A locked gate opens the lock dialog. Level 1 always opens the info dialog, and
				// any other level opens it only if its entry is 0 or above; a tap on an unreached
				// level does nothing.
				if(levelGroup.findViewByName("Image_suo").isVisible()){
					PlayerInfo.level = level+1;
					dialogFrame.addView(new StageLockDialog(LevelChoose.this));			
			}
				else if (PlayerInfo.level == 1) {
					dialogFrame.addView(new StageInfoDialog(LevelChoose.this));
		    }else if(GameData.levelstar[level+1]>=0)
		    	dialogFrame.addView(new StageInfoDialog(LevelChoose.this));
			
	}
	}
	}
	
	private void showTipsFrame(){
		tipsFrame.setVisible(true);
		// The hasActions guard stops repeated taps from stacking fades: the banner shows at full
		// alpha, waits 1 s, then fades out over 0.5 s.
		if(!tipsFrame.hasActions()){
			tipsFrame.addAction(
					action().sequence(
							action().alpha(1),
							action().delay(1, action().run(new Runnable() {
												     @Override
												     public void run() {
												    	 tipsFrame.addAction(action().alpha(0, 0.5f));
												     }
												}))));
		}
		
	}
	@Override
	public void refresh(){
		// Clears the lock icons on the gate buttons "level-59", "level-39" and "level-19" (shown
		// as 60, 40 and 20), then relocks the ones above levelop*20, the same rule initView uses.
		for(int i=60;i>0;i-=20){
			(((ViewGroup) mapView.findViewByName("level-"+(i-1)))).findViewByName("Image_suo").setVisible(false);
		}
		for(int i=60;i>GameData.levelop*20;i-=20){

			(((ViewGroup) mapView.findViewByName("level-"+(i-1)))).findViewByName("Image_suo").setVisible(true);

		}
		lotteryBtn.findViewByName("newTips").setVisible(GameData.freeSpin);
		UiLabelBMFont CoinNum = (UiLabelBMFont) CoinFrame
				.findViewByName("CoinNum");
		CoinNum.setValue(GameData.Coin);
		UiLabelBMFont starNum = (UiLabelBMFont) TopFrame
				.findViewByName("starNum");
		int count = 0;
		for(int i=1;i<81;i++){
			if(GameData.levelstar[i]<0)
			{
				starNum.setValue(count+"/"+(i-1)*3);
				break;
			}
			count+=GameData.levelstar[i];
		}
		
		// needUp runs again on each refresh, so clouds are added anew to the add icons.
		needUp();
		// box_2 is hidden once GameData.box2 is set.
		box_2.setVisible(!GameData.box2);
	}
	public void levelTo(){
		// Takes the last level from 1 to 80 whose entry is 0 or above, then scrolls to its button
		// "level-(level-1)" with the same -460 offset initView uses.
		for(int i=1;i<81;i++)
			{
			if(GameData.levelstar[i]>=0)
				PlayerInfo.level = i;
			}
		nextY = findViewByName("level-"+(PlayerInfo.level-1)).getY();
		
		mapView.moveToTarget(nextY-460);
	}
}
