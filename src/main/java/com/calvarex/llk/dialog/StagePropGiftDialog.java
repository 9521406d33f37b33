/*
 * Shows a purchase dialog for one prop, built from the PropGiftBag layout, and turns a confirm
 * click into an SDK payment request. Both constructors wire the close and confirm buttons to one
 * shared listener, pick the prop image and PayGroup variant from giftType, and toggle
 * confirm-button images by the SDK pay level. On confirm, giftType selects a Define payment; its
 * success callback runs the matching Define runnable and, on a GameScreen, applies that prop's
 * in-game effect. The dialog removes itself as soon as the request is sent, so any success
 * handling happens after it is gone.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.dialog.jifei.PayGroup;

public class StagePropGiftDialog extends EffectDialog3 {


    EffectSystem effectSystem;
    UiImageView[] star;

    /**
     * Set only by the three-argument constructor; it runs when close is clicked and after a
     * successful giftType 1 purchase, and other types never call it.
     */
    Runnable runnable = null;
    /**
     * Drives the prop image name, the PayGroup variant and which payment confirm sends; the
     * listener handles only 1 to 4, and any other value just logs, refreshes and closes.
     */
    int giftType;

    /**
     * Unlike the three-argument form, this one reports Sdk.stats.showEvent and leaves the close
     * button where the layout puts it.
     */
    public StagePropGiftDialog(Screen screen, int giftType) {
        super(screen, "data/ui/PropGiftBag.json");
        this.giftType = giftType;
        setName("StagePropGiftDialog");
        UiImageView CloseBtn=(UiImageView)widget.findViewByName("CloseBtn");
        CloseBtn.addListener(listener);
        UiButton ConfirmBtn=(UiButton)widget.findViewByName("ConfirmBtn");
        ConfirmBtn.addListener(listener);
        ConfirmBtn.setTouchable(Touchable.all);
        Sdk.stats.showEvent();
        // The PayGroup variant is offset by two from the gift type, so giftType 1 builds variant 3
        // and giftType 4 builds variant 6.
        widget.addView(new PayGroup(getScreen(),giftType + 2,true));
        UiImageView lightImg=(UiImageView)widget.findViewByName("lightImg");
        // Spins the glow without end at 100 degrees per second.
        lightImg.addAction(action().forever(action().rotateBy(100,1)));
        UiImageView propType=(UiImageView)widget.findViewByName("propType");
        propType.setImage("data/ui/GameScreen/props_"+giftType+".png");
        ConfirmBtn.findViewByName("ConfirmImg").setVisible(false);
        // A non-zero pay level shows liquImg plus the payTxt8 text; level 0 shows liquImg_0
        // instead, so exactly one of the two images is visible.
        if (Sdk.pay.getPayLevel() != 0) {
            ConfirmBtn.findViewByName("liquImg").setVisible(true);
            findViewByName("payTxt8").setVisible(true);
        } else {
            ConfirmBtn.findViewByName("liquImg_0").setVisible(true);

        }
        // Only type 4 overrides the price label, setting it to 10; the other types keep the value
        // from the layout.
        if (giftType==4){
            ((UiLabelBMFont)findViewByName("priceNum")).setValue(10);

        }


        playSound(GameCsvData.getAudioPath(7));
    }

    /**
     * Starts with liquImg_0 visible and swaps it for liquImg when the pay level is non-zero; in
     * that case it also changes the close image and shifts the close button by 400 on y.
     */
    public StagePropGiftDialog(Screen screen, int giftType,Runnable runnable) {
        super(screen, "data/ui/PropGiftBag.json");
        this.giftType = giftType;
        setName("StagePropGiftDialog");
        UiImageView CloseBtn=(UiImageView)widget.findViewByName("CloseBtn");
        CloseBtn.addListener(listener);
        UiButton ConfirmBtn=(UiButton)widget.findViewByName("ConfirmBtn");
        ConfirmBtn.addListener(listener);
        ConfirmBtn.setTouchable(Touchable.all);
        widget.addView(new PayGroup(getScreen(),giftType + 2,true));
        UiImageView lightImg=(UiImageView)widget.findViewByName("lightImg");
        lightImg.addAction(action().forever(action().rotateBy(100,1)));
        UiImageView propType=(UiImageView)widget.findViewByName("propType");
        propType.setImage("data/ui/GameScreen/props_"+giftType+".png");
        ConfirmBtn.findViewByName("ConfirmImg").setVisible(false);
        ConfirmBtn.findViewByName("liquImg_0").setVisible(true);
        if (Sdk.pay.getPayLevel() != 0) {
            ConfirmBtn.findViewByName("liquImg_0").setVisible(false);
            ConfirmBtn.findViewByName("liquImg").setVisible(true);
            findViewByName("payTxt8").setVisible(true);
            CloseBtn.setImage("data/ui/public/closebtn3.png");
            CloseBtn.moveBy(0,400);
        }
        if (giftType==4){
            ((UiLabelBMFont)findViewByName("priceNum")).setValue(10);

        }


        playSound(GameCsvData.getAudioPath(7));
        // Assigned last, but the listener reads the field only at click time, so it is already set
        // by then.
        this.runnable = runnable;
    }



    private ClickListener listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, View target, float x, float y) {
            final String name=target.getName();
            // The callback runs before remove(), so it still sees this dialog attached.
            if ("CloseBtn".equals(name)) {//关闭
                if (runnable != null) {
                    runnable.run();
                }
                remove();
            } else if ("ConfirmBtn".equals(name)) {//确定
                // Logged on every confirm click, before the type check and whatever the payment
                // result.
                Sdk.stats.payEvent();
                if (giftType==1) {
                    Sdk.pay.sendPayRequest(Define.pay3, new Pay.PayResponseListener() {
                        @Override
                        public void handlePayResponse(Pay.PayResponse payResponse) {
                            switch(payResponse)  {
                                case succeeded:
                                    Define.pay3run.run();
                                    // Off a GameScreen, only the pay runnable and the refresh run.
                                    if (getScreen()instanceof GameScreen) {
                                        // The count is lowered before useProp1 runs on the grid.
                                        GameData.propType[1]--;
                                        ((GameScreen) getScreen()).getGridGroup().useProp1();
                                    }
                                    RefreshInterface.refresh(getScreen());
                                    if (runnable!=null) {
                                        runnable.run();
                                    }
                                    break;
                                // Failed or cancelled responses change nothing and do not call the
                                // runnable.
                                default:
                                    break;
                            }
                        }
                    });
                } else if (giftType==2) {
                    Sdk.pay.sendPayRequest(Define.pay4, new Pay.PayResponseListener() {
                        @Override
                        public void handlePayResponse(Pay.PayResponse payResponse) {
                            switch(payResponse)  {
                                case succeeded:
                                    Define.pay4run.run();
                                    if (getScreen()instanceof GameScreen) {
                                        ((GameScreen) getScreen()).use_prop2=true;
                                        ((GameScreen) getScreen()).showPropEffect();
                                    }
                                    RefreshInterface.refresh(getScreen());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else if (giftType==3) {
                    Sdk.pay.sendPayRequest(Define.pay5, new Pay.PayResponseListener() {
                        @Override
                        public void handlePayResponse(Pay.PayResponse payResponse) {
                            switch(payResponse)  {
                                case succeeded:
                                    Define.pay5run.run();
                                    if (getScreen()instanceof GameScreen) {
                                        GameData.propType[3]--;
                                        ((GameScreen) getScreen()).getGridGroup().prop3Animation();
                                    }
                                    RefreshInterface.refresh(getScreen());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else if (giftType==4) {
                    Sdk.pay.sendPayRequest(Define.pay6, new Pay.PayResponseListener() {
                        @Override
                        public void handlePayResponse(Pay.PayResponse payResponse) {
                            switch(payResponse)  {
                                case succeeded:
                                    Define.pay6run.run();
                                    if (getScreen()instanceof GameScreen){
                                        ((GameScreen) getScreen()).getDialogViews().clear();
                                        ((GameScreen) getScreen()).stepUp();
                                    }
                                    RefreshInterface.refresh(getScreen());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                // Runs right after the request is sent, not after the response; a successful
                // callback refreshes again once it arrives.
                RefreshInterface.refresh(getScreen());
                remove();
            }
        }
    };
}
