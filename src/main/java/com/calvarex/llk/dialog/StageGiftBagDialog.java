/*
 * Shows a purchase dialog for one of three gift packs, chosen by giftType. The constructor makes
 * one pack image visible and attaches a PayGroup. It then switches the price text and confirm
 * image between two variants, depending on whether the SDK reports a nonzero pay level. One shared
 * click listener handles both buttons by view name: close removes the dialog, and confirm records
 * a pay event and sends the pay request that matches giftType through Sdk.pay. On a succeeded
 * response the matching Define runnable runs and the screen is refreshed; cancelled and failed
 * responses change nothing.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelAtlas;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.RefreshInterface;
import com.calvarex.llk.core.EffectSystem;
import com.calvarex.llk.core.GameCsvData;
import com.calvarex.llk.dialog.jifei.PayGroup;

public class StageGiftBagDialog extends EffectDialog4 {

	UiImageView[] star;

	EffectSystem effectSystem;
	/**
	 * Selects the pack: on confirm, 1, 2 and 3 send Define.pay1, pay2 and pay10. It is set once,
	 * by the constructor.
	 */
	int giftType;

	/**
	 * Shared by CloseBtn and ConfirmBtn, it dispatches on the clicked view's name; clicks from
	 * views with any other name are ignored.
	 */
	private ClickListener listener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, View target, float x, float y) {
			String name = target.getName();
			if("CloseBtn".equals(name)){
				remove();
			}else if("ConfirmBtn".equals(name)){
				if (giftType ==1) {
					// With an energy cap of exactly 10 the confirm click does nothing, and the
					// dialog stays open because the return skips the refresh and remove below.
					if (GameData.getEnergyMax()==10) {
						return;
					}else {
                        // The pay event is recorded before the request is sent, whatever the
                        // response turns out to be.
                        Sdk.stats.payEvent();
						Sdk.pay.sendPayRequest(Define.pay1, new Pay.PayResponseListener() {
							@Override
							public void handlePayResponse(Pay.PayResponse payResponse) {
								// Only succeeded has an effect: it runs the grant for this pack
								// and refreshes the screen so counters show the new values.
								// Cancelled, failed and any other response leave state unchanged.
								switch (payResponse) {
                                    case succeeded:
                                        Define.pay1run.run();
                                        RefreshInterface.refresh(getScreen());
                                        break;
                                    case cancelled:
                                        break;
                                    case failed:
                                        break;
                                    default:
                                        break;
                                }
							}
						});
					}
				}else if (giftType ==2) {
                    Sdk.stats.payEvent();
					Sdk.pay.sendPayRequest(Define.pay2, new Pay.PayResponseListener() {
						@Override
						public void handlePayResponse(Pay.PayResponse payResponse) {
							// Same handling as pack 1, with Define.pay2run as the grant.
							switch (payResponse) {
                                case succeeded:
                                    Define.pay2run.run();
                                    RefreshInterface.refresh(getScreen());
                                    break;
                                case cancelled:
                                    break;
                                case failed:
                                    break;
                                default:
                                    break;
                            }
						}
					});
				}else if (giftType == 3) {
                    Sdk.stats.payEvent();
                    // Pack 3 sends Define.pay10 and runs Define.pay10run on success.
                    Sdk.pay.sendPayRequest(Define.pay10, new Pay.PayResponseListener() {
                        @Override
                        public void handlePayResponse(Pay.PayResponse payResponse) {
                            switch (payResponse) {
                                case succeeded:
                                    Define.pay10run.run();
                                    RefreshInterface.refresh(getScreen());
                                    break;
                                case cancelled:
                                    break;
                                case failed:
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
				// These run as soon as the request is sent, without waiting for the response
				// listener, whose success branch refreshes again when it fires. For a giftType
				// outside 1..3, a confirm click does only this refresh and close.
				RefreshInterface.refresh(getScreen());

				remove();
			}
		}
	};


	/**
	 * giftType 3 passes 10 to PayGroup instead of this value.
	 */
	public StageGiftBagDialog(Screen screen, int giftType) {
		super(screen, "data/ui/GiftBag.json");
		this.giftType = giftType;
        // Records a show event each time the dialog is built.
        Sdk.stats.showEvent();
		setName("StageGiftBagDialog");
		
		UiButton CloseBtn = (UiButton) widget.findViewByName("CloseBtn");
		CloseBtn.addListener(listener);
		UiButton ConfirmBtn = (UiButton) widget.findViewByName("ConfirmBtn");
		ConfirmBtn.addListener(listener);
		// Sets the confirm button to receive touch input, then raises it 20 units.
		ConfirmBtn.setTouchable(Touchable.all);
		ConfirmBtn.moveBy(0, 20);
		
		final UiImageView libaoImg1 = (UiImageView) findViewByName("libaoImg1");
		final UiImageView libaoImg2 = (UiImageView) findViewByName("libaoImg2");
		final UiImageView libaoImg3 = (UiImageView) findViewByName("libaoImg3");

		// Both tip images pulse forever: they scale to 0.8 over 0.3 s and back to 0.75 over 0.3 s,
		// a 0.6 s cycle.
		findViewByName("tips").addAction(action().forever(action().sequence(action().scaleTo(0.8f,0.8f,0.3f),action().scaleTo(0.75f,0.75f,0.3f))));
        findViewByName("liqutips").addAction(action().forever(action().sequence(action().scaleTo(0.8f,0.8f,0.3f),action().scaleTo(0.75f,0.75f,0.3f))));
		// For giftType 1, 2 or 3 exactly one pack image is made visible. The pay-text switch below
		// finds the pack by checking visibility in the order 1, 2, then falls back to 3.
		if (giftType ==2) {
			libaoImg3.setVisible(false);
			libaoImg2.setVisible(true);
			libaoImg1.setVisible(false);

			UiLabelAtlas CoinNum = (UiLabelAtlas) widget.findViewByName("CoinNum");
			// Pack 2 also sets its coin label to the fixed text x188 and shifts it 10 units right.
			CoinNum.setValue("x188");
			CoinNum.moveBy(10, 0);
			PayGroup payGroup = new PayGroup(getScreen(), giftType, true);
			widget.addView(payGroup);
		}else if (giftType ==1) {
			libaoImg3.setVisible(false);
			libaoImg2.setVisible(false);
			libaoImg1.setVisible(true);
			PayGroup payGroup = new PayGroup(getScreen(), giftType, true);
			widget.addView(payGroup);
		}else if (giftType == 3) {
		    libaoImg3.setVisible(true);
		    libaoImg2.setVisible(false);
		    libaoImg1.setVisible(false);
		    // Type 3 passes 10 to PayGroup rather than the giftType value 3.
		    PayGroup payGroup = new PayGroup(getScreen(), 10, true);
		    widget.addView(payGroup);
        }
        // ConfirmImg is hidden for every pack; the pay level below then shows either liquImg or
        // liquImg_0 on the button.
        ConfirmBtn.findViewByName("ConfirmImg").setVisible(false);
        // A nonzero pay level hides tips and paytxt_0 and shows liqutips, payTxt and liquImg. A
        // zero level shows paytxt_0 and liquImg_0 and hides payTxt. Example: with giftType 2 and
        // level 0, libaoImg2's paytxt_0 is shown.
        int level1 = Sdk.pay.getPayLevel();
		if (level1 != 0) {
			findViewByName("tips").setVisible(false);
            findViewByName("liqutips").setVisible(true);
			if (libaoImg1.isVisible()) {
				libaoImg1.findViewByName("paytxt_0").setVisible(false);
				libaoImg1.findViewByName("payTxt").setVisible(true);
			} else if (libaoImg2.isVisible()) {
				libaoImg2.findViewByName("paytxt_0").setVisible(false);
				libaoImg2.findViewByName("payTxt").setVisible(true);
			} else {
				libaoImg3.findViewByName("paytxt_0").setVisible(false);
				libaoImg3.findViewByName("payTxt").setVisible(true);
			}
			ConfirmBtn.findViewByName("liquImg").setVisible(true);
        }else {
			ConfirmBtn.findViewByName("liquImg_0").setVisible(true);

			if (libaoImg1.isVisible()) {
				libaoImg1.findViewByName("paytxt_0").setVisible(true);
				libaoImg1.findViewByName("payTxt").setVisible(false);
			} else if (libaoImg2.isVisible()) {
				libaoImg2.findViewByName("paytxt_0").setVisible(true);
				libaoImg2.findViewByName("payTxt").setVisible(false);
			} else {
				libaoImg3.findViewByName("paytxt_0").setVisible(true);
				libaoImg3.findViewByName("payTxt").setVisible(false);
			}
		}
		// Plays CSV audio entry 7 as the dialog opens.
		playSound(GameCsvData.getAudioPath(7));
	}

}
