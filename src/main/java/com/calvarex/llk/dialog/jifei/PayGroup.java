/*
 * Builds a pay panel from the "data/ui/PayGroup.json" layout and shows one of its ten child
 * groups, "Pay_1" to "Pay_10", chosen by payNum. Each show method makes its group visible, sets
 * that group's "kefu" image from Define.getkefu(), and sets which price and tip images appear.
 * Only showPay7 and showPay9 read isPayActive and Sdk.pay.getPayLevel(); the others always hide
 * "priceImg". The layout must be parsed into ui before any show method runs, and it is added to
 * this group only after the chosen panel is set up.
 */
package com.calvarex.llk.dialog.jifei;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;

public class PayGroup extends ViewGroup {
    public UiLabelBMFont payTxt_kefu, payTxt;
    /**
     * Root of the parsed layout; every show method looks up its panel by name inside it, so it
     * must be assigned before the switch runs.
     */
    UiWidget ui;
    public PayGroup(Screen screen, int payNum, boolean isPayActive) {
        super(screen);
        ui = new UiParser(screen).parseWidgetByJson("data/ui/PayGroup.json");
        // A payNum outside 1 to 10 matches no case, so no panel is made visible here and the
        // layout is added exactly as the JSON defines it.
        switch (payNum) {
            case 1:
                showPay1(isPayActive);
                break;
            case 2:
                showPay2(isPayActive);
                break;
            case 3:
                showPay3(isPayActive);
                break;
            case 4:
                showPay4(isPayActive);
                break;
            case 5:
                showPay5(isPayActive);
                break;
            case 6:
                showPay6(isPayActive);
                break;
            case 7:
                showPay7(isPayActive);
                break;
            case 8:
                showPay8(isPayActive);
                break;
            case 9:
                showPay9(isPayActive);
                break;
            case 10:
                showPay10(isPayActive);
                break;
        }
        addView(ui);
    }

    /**
     * Looks up "Pay_1", shows it, and points "kefu" at a path built from Define.getkefu(); if that
     * returns 3, the path is "data/ui/jifei/kefu_3.png". The casts fail at runtime if the layout
     * has no child with the expected name and type.
     */
    private void showPay1(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_1");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    /**
     * Repeats showPay1's steps on "Pay_2"; showPay3 to showPay6, showPay8 and showPay10 follow the
     * same pattern with their own group names.
     */
    private void showPay2(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_2");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    private void showPay3(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_3");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    private void showPay4(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_4");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    private void showPay5(boolean isPayActive) {

        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_5");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    private void showPay6(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_6");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    /**
     * Shows at most one of two price images. When inactive, both are hidden. When active,
     * "priceImg" shows at pay level 0 and "priceImg_0" at any other level. For example, active at
     * level 2 gives priceImg hidden and priceImg_0 shown.
     */
    private void showPay7(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_7");
        pay_1.setVisible(true);
        UiImageView priceImg = (UiImageView) pay_1.findViewByName("priceImg");
        UiImageView priceImg_0 = (UiImageView) pay_1.findViewByName("priceImg_0");
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        // Both images first take isPayActive; the block below then overrides them only in the
        // active case.
        priceImg.setVisible(isPayActive);
        priceImg_0.setVisible(isPayActive);
        if (isPayActive) {
            priceImg.setVisible(Sdk.pay.getPayLevel() == 0);
            priceImg_0.setVisible(Sdk.pay.getPayLevel() == 0 ? false : true);
        }
    }

    private void showPay8(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_8");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }

    /**
     * At pay level 0, "liqutip" shows only when inactive and "tip" only when active, and "tip"
     * pulses. At any other level "liqutip" is always shown and pulses, while "tip" is hidden.
     */
    private void showPay9(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_9");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() + ".png");
        pay_1.findViewByName("priceImg").setVisible(false);
        if (Sdk.pay.getPayLevel() == 0) {
            pay_1.findViewByName("liqutip").setVisible(!isPayActive);
            pay_1.findViewByName("tip").setVisible(isPayActive);
            // Endless pulse: scale to 0.8 over 0.3 s, then to 0.75 over 0.3 s, a 0.6 s cycle. It
            // is attached whether or not "tip" is visible.
            pay_1.findViewByName("tip").addAction(action().forever(action().sequence(
                    action().scaleTo(0.8f, 0.8f, 0.3f),
                    action().scaleTo(0.75f, 0.75f, 0.3f))));
        } else {
            pay_1.findViewByName("liqutip").setVisible(true);
            pay_1.findViewByName("tip").setVisible(false);
            pay_1.findViewByName("liqutip").addAction(action().forever(action().sequence(
                    action().scaleTo(0.8f, 0.8f, 0.3f),
                    action().scaleTo(0.75f, 0.75f, 0.3f))));
        }

    }

    private void showPay10(boolean isPayActive) {
        ViewGroup pay_1 = (ViewGroup) ui.findViewByName("Pay_10");
        pay_1.setVisible(true);
        UiImageView kefu = (UiImageView) pay_1.findViewByName("kefu");
        kefu.setImage("data/ui/jifei/kefu_" + Define.getkefu() +".png");
        pay_1.findViewByName("priceImg").setVisible(false);
    }
}
