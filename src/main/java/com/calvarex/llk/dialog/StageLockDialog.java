/*
 * Shows the unlock dialog for the next block of levels: it checks the two unlock conditions
 * against the star table, marks them on the check boxes and shows the needed pass and star counts.
 * The shared button either closes the dialog or, when both conditions hold, unlocks the block. The
 * widget slides in from the left over a darkening shadow. Both remove paths reverse those
 * animations before the base removal runs.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiCheckBox;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.scene2d.views.AnimateView;
import com.calvarex.llk.GameData;
import com.calvarex.llk.core.AnimateEffect;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.screen.LevelChoose;

/**
 * 关卡解锁弹出框
 */
public class StageLockDialog extends EffectViewGroup {

	GameCsvData gameCsvData;
	GameScreen gameScreen;
	int Task[];
	/**
	 * Set in the constructor only when both check boxes are checked; the close button's listener
	 * reads it to choose between unlocking and a plain close.
	 */
	boolean open=false;
	
	UiImageView imageView[];

	public StageLockDialog(Screen screen){
        super(screen);
        setName("StageLockDialog");

        UiColorRegion shadow =new UiColorRegion(screen);
        shadow.setName("shadow");
        shadow.setColor(0f,0f,0f, 0);
        shadow.setSize(540, 960);
        shadow.addAction(action().alpha(0.7f,0.3f));
        addView(shadow);

        UiWidget widget= new UiParser(screen).parseWidgetByJson("data/ui/StageLock.json");
        addView(widget);
        // The moveBy below shifts the widget 600 px left after this action is queued, so the move
        // back to (0,0) plays as a slide-in from off screen.
        widget.addAction(action().moveTo(0, 0,  0.3f,Interpolation.swingOut));
		widget.setName("widget");
        widget.moveBy(-600, 0);

        UiButton CloseBtn =(UiButton)widget.findViewByName("CloseBtn");
        CloseBtn.addListener(listener);

		UiCheckBox CheckBox_1 =(UiCheckBox)widget.findViewByName("CheckBox_1");
		UiCheckBox CheckBox_2 =(UiCheckBox)widget.findViewByName("CheckBox_2");

		if(GameData.levelstar[PlayerInfo.level-1]>0){
			CheckBox_1.setChecked(true);
		}
		int starnum=0;
		// Sums slots 1 to 80 and skips negative entries, so those slots add nothing to the total.
		for(int i=1;i<81;i++){
		    if(GameData.levelstar[i]>=0){
                starnum+=GameData.levelstar[i];
            }
        }
		// Example: at level 21 the player needs 21*3-5 = 58 stars.
		if(starnum>=PlayerInfo.level*3-5){
			CheckBox_2.setChecked(true);
		}

		if(CheckBox_1.isChecked() && CheckBox_2.isChecked()){
			UiLabelBMFont btnTxt=(UiLabelBMFont)CloseBtn.findViewByName("btnTxt");
			btnTxt.setValue("开启");
			open=true;
		}

		UiLabelBMFont conditionTxt_1=(UiLabelBMFont)widget.findViewByName("conditionTxt_1");
		UiLabelBMFont conditionTxt_2=(UiLabelBMFont)widget.findViewByName("conditionTxt_2");
		conditionTxt_1.setValue("开启该关卡需要通过"+(PlayerInfo.level-1)+"关");
		conditionTxt_2.setValue("开启该关卡需要获得"+(PlayerInfo.level*3-5)+"星星");

		UiImageView mascot=(UiImageView)widget.findViewByName("mascot");
		// The static mascot image is taken out and only its position is kept, so the animated
		// monster appears where the image was, 10 px higher.
		mascot.remove();
		AnimateEffect animateEffect =new AnimateEffect(screen);
		AnimateView animateView=animateEffect.showNormalMonster(mascot.getX(),mascot.getY()+10);
		animateView.setAnchor(0.5f,0.15f);
		widget.addView(animateView);
	}

    /**
     * 带动画关闭对话框,动作时长0.3f
     */
    @Override
    public boolean remove() {
        // While the open or close animation is still running this returns false and does nothing,
        // so the dialog cannot start a second close.
        if (hasActions()) return false;
        playSound(GameCsvData.getAudioPath(33));
        findViewByName("shadow").addAction(action().alpha(0.f,0.3f));
        findViewByName("widget").addAction(action().moveTo(0,-600,0.3f,Interpolation.swingIn));
        addAction(action().delay(0.3f, action().run(new Runnable() {
            @Override
            public void run() {
                superRemove();
            };
        })));
        return true;
    }

    /**
     * Unlike remove(), this has no running-action guard and plays no sound. The runnable runs only
     * after the dialog has left its parent.
     */
    public void remove(final Runnable runnable){
        findViewByName("shadow").addAction(action().alpha(0.f,0.3f));
        findViewByName("widget").addAction(action().moveTo(0,-600,0.3f,Interpolation.swingIn));
        addAction(action().sequence(action().delay(0.3f),action().hide(),action().delay(0),action().run(new Runnable() {
            @Override
            public void run() {
                superRemove();
                runnable.run();
            }
        })));
    }

    /**
     * Gives the anonymous Runnables a way to call the base remove directly rather than the
     * animated override.
     */
    protected void superRemove(){
		super.remove();
	}

	private ClickListener listener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, View target, float x, float y) {
            String name= target.getName();
            if ("CloseBtn".equals(name)){

            	if(open==true){
					// Writes 0 to the slot at PlayerInfo.level, which the star loop counts as zero
					// stars.
					GameData.levelstar[PlayerInfo.level]=0;

					GameData.levelop++;
					// Jumps to the first level of the next 20-level block. Example: levelop 0
					// becomes 1, so level becomes 21.
					PlayerInfo.level=GameData.levelop*20+1;

					((LevelChoose)getScreen()).refresh();
					((LevelChoose)getScreen()).levelTo();

					remove(new Runnable() {
						@Override
						public void run() {
							LevelChoose levelChoose=(LevelChoose)getScreen();
							// Scrolls to index level-1, which is 20 in the example above.
							levelChoose.targetTo(PlayerInfo.level-1);
						}
					});
                }
                // Reached on both paths. After the unlock branch has queued its actions,
                // hasActions() is true, so this call returns false and the remove(Runnable) close
                // stands.
                remove();
            }
        }
    };





}
