/*
 * Daily sign-in dialog on a 5x5 grid of 25 stamps. GameData.sign says whether today's sign-in is
 * still pending and GameData.log counts the days already signed. While sign-in is pending the
 * close button is hidden, so the player has to confirm. The confirm click stamps the new day,
 * grants that day's award from the CSV table, then swaps in the paid gift state. A later confirm
 * sends a pay request that closes the dialog on success.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.dialog.jifei.PayGroup;

public class StageLoginDialog extends EffectDialog1{
	UiButton CloseBtn ;
	UiImageView star[];
	EffectSystem effectSystem;
	int State=0;
	UiImageView login_ok[];
	public StageLoginDialog(Screen screen,boolean isPay){
		super(screen,"data/ui/Login.json");
		setName("StageLoginDialog");
		CloseBtn = (UiButton)widget.findViewByName("CloseBtn");
		UiButton ConfirmBtn = (UiButton)widget.findViewByName("ConfirmBtn");
		ConfirmBtn.addListener(listener);
		CloseBtn.addListener(listener);
		// Hidden while sign-in is pending. Otherwise confirm is disabled here and re-enabled only
		// when isPay is true.
		CloseBtn.setVisible(!GameData.sign);
		if(GameData.sign){
			CloseBtn.setVisible(false);
		}else{
			ConfirmBtn.setDisable(true);
			ConfirmBtn.setTouchable(Touchable.none);
		}

		login_ok = new UiImageView[25];
		login_ok[0] = (UiImageView) widget.findViewByName("login_ok_0");
		login_ok[0].setVisible(false);
		// Lays the copies out five per row. Example: i=7 is column 2, row 1, so it moves by (174,
		// -120) from stamp 0.
		for (int i = 1; i < 25; i++) {
			login_ok[i] = login_ok[0].copy();
			login_ok[i].moveBy((i%5)*87, -(i/5)*120);
			widget.addView(login_ok[i]);
		}
		// Shows one stamp for each day already signed, starting at index 0.
		for(int i = 0; i < GameData.log; i++){
			login_ok[i].setVisible(true);
		}
		if(Sdk.pay.getPayLevel()!=0){
			widget.findViewByName("ConfirmImg").setVisible(false);
			widget.findViewByName("liquImg").setVisible(true);
		}

		PayGroup payGroup=new PayGroup(getScreen(),7,false);
		payGroup.setName("payGroup");
		widget.addView(payGroup);

		playSound(GameCsvData.getAudioPath(7));

		findViewByName("jifeiImg").setVisible(false);

		if(isPay){
			ConfirmBtn.setDisable(false);
			ConfirmBtn.setTouchable(Touchable.self);
		}
	}
	
	/**设置计费combination*/
	private void setPayState(){
		// Replaces the pay group built in the constructor with one made with true, so only one
		// view named payGroup exists.
		if(findViewByName("payGroup")!=null){
			findViewByName("payGroup").remove();
		}
		PayGroup payGroup=new PayGroup(getScreen(),7,true);
		payGroup.setName("payGroup");
		widget.findViewByName("ConfirmImg").setVisible(false);
		if(Sdk.pay.getPayLevel()!=0){// 计费
			findViewByName("jifeiImg").setVisible(true);
		}else{
			widget.findViewByName("liquImg").setVisible(false);
			widget.findViewByName("liquImg_0").setVisible(true);
		}
		Sdk.stats.showEvent();
		widget.addView(payGroup);

		// sign was cleared just before this call, so the close button becomes visible again.
		CloseBtn.setVisible(!GameData.sign);
	}
	
	/** 签到动画效果，[强制调用getAward]*/
	private void loginEffect(int day){
		// day is 1-based, so stamp index day-1 is used. Days past 25 get neither the animation nor
		// the award.
		if(day>25){
			return;
		}
		login_ok[day-1].setVisible(true);
		login_ok[day-1].setAlpha(0);
		login_ok[day-1].setScale(5);
		login_ok[day-1].addAction(action().parallel(action().alpha(1.0f, 0.5f),action().scaleTo(1.0f, 1.0f, 0.5f)));
		// The award is granted at once, while the 0.5 s pop-in (alpha 0 to 1, scale 5 to 1) is
		// still playing.
		getAward(day);
	}
	
	/**调用情况说明：
	 * 签到时获奖励，且奖励通过动画后，强制调用
	 * */
	private void getAward(int day){
		int type[] = GameCsvData.getAwardType(day);
		int count[] = GameCsvData.getAwardCount(day);
		
		if(type == null || count == null)
			return;
		
		// type and count are parallel arrays read up to the shorter length. Example: type {1,3}
		// with count {100,2} gives 100 coins and 2 of propType[1]. Type codes outside 1 to 6 are
		// ignored.
		for(int i = 0; i < type.length && i < count.length; i++){
			switch(type[i]){
			case 1:
				GameData.Coin += count[i];
				break;
			case 2:
				GameData.addEnergy(count[i]);
				break;
			case 3:
				GameData.propType[1] += count[i];
				break;
			case 4:
				GameData.propType[2] += count[i];
				break;
			case 5:
				GameData.propType[3] += count[i];
				break;
			case 6:
				GameData.propType[4] += count[i];
				break;
			}				
		}
	}
		
	
	
	
	private ClickListener listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, View target, float x, float y) {
            String name= target.getName();
            if ("CloseBtn".equals(name)){
                RefreshInterface.refresh(getScreen());
                remove();
            }else if ("ConfirmBtn".equals(name)){
            	if(GameData.sign){//签到
            		GameData.sign = false;
            		// The counter is increased before use, so the day just signed is animated and
            		// awarded.
            		loginEffect(++GameData.log);
            		setPayState();
            	}else if(GameData.loginGift){//计费
            		Sdk.stats.payEvent();
            		Sdk.pay.sendPayRequest(Define.pay7, new Pay.PayResponseListener() {
						public void handlePayResponse(Pay.PayResponse responseType) {
							switch (responseType) 
							{
							case succeeded:
								Define.pay7run.run();
								RefreshInterface.refresh(getScreen());
								remove();
								break;
							default:
								// A failed or cancelled payment leaves the dialog open so the
								// player can try again.
								break;
							}
						}
					});
            	}
            }
        }
    };

}
