/*
 * Runs the scripted tutorial overlay for levels 1 to 6, with the level chosen once from
 * PlayerInfo.level in the constructor. Each levelNStepM method first clears its children and then
 * rebuilds them. It adds the shared ViewToucher, which blocks input, and then either the bg text
 * panel with its buttons or the guideGroup pointer. Steps advance through addOk, which wires the
 * confirm and close buttons, or through toucher.clickRun, which fires when the player taps inside
 * toucher.circle. The last step of every level calls remove(), which also clears
 * gameScreen.isGuide for level 6.
 */
package com.calvarex.llk.dialog.gudie;

import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.events.InputEvent;
import com.calvarex.gdx.game.scene2d.listeners.ClickListener;
import com.calvarex.gdx.game.scene2d.ui.UiButton;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiImageView;
import com.calvarex.gdx.game.scene2d.ui.UiLabelBMFont;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;
import com.calvarex.gdx.game.sdk.Pay;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.llk.Define;
import com.calvarex.llk.GameData;
import com.calvarex.llk.core.GameScreen;
import com.calvarex.llk.core.PlayerInfo;
import com.calvarex.llk.dialog.StagePropGiftDialog;

public class GuideView extends ViewGroup {
    GameScreen gameScreen;
    UiLabelBMFont payTxt;
    UiLabelBMFont payTxt_kefu;
    /**
     * Single toucher instance reused by every step; each step resets its hole and callback through
     * unTouch before setting new ones.
     */
    ViewToucher toucher;
    /**
     * Text panel holding the guideTxt_<level>_<step> labels and the confirm button; some steps
     * slide it by 400 in y.
     */
    ViewGroup bg;
    /**
     * Pointer group (quanquan ring and finger) moved over the spot the player must tap.
     */
    ViewGroup guideGroup;
    UiImageView GuideCloseBtn; 
    UiButton ok;
    /**
     * Dark overlay that starts fully transparent and is faded in by showShadow.
     */
    UiColorRegion shadow;

    public GuideView(GameScreen gameScreen) {
        super(gameScreen);
        this.gameScreen = gameScreen;
        // Every child view below is looked up by name in this one parsed layout and cast, so each
        // name must exist there with the matching view type.
        UiWidget ui = new UiParser(gameScreen).parseWidgetByJson("data/ui/Guide.json");

        toucher = new ViewToucher(gameScreen);

        bg = ui.findViewGroupByName("bg");
        guideGroup = ui.findViewGroupByName("guideGroup");
        GuideCloseBtn = (UiImageView)ui.findViewGroupByName("GuideCloseBtn");
        ok = (UiButton) bg.findViewByName("GuideConfirmBtn");
        
        
        shadow = new UiColorRegion(gameScreen);
        shadow.setName("shadow");
        shadow.setColor(0, 0, 0, 0);
        shadow.setSize(540, 960);

        View quanquan = guideGroup.findViewByName("quanquan");
        View finger = guideGroup.findViewByName("finger");
        View finger_btn = bg.findViewByName("finger_btn");
        // These pulse and nudge animations loop forever; later steps only re-add the same views,
        // so the animations keep running across steps.
        quanquan.addAction(action().forever(action().sequence(action().scaleTo(.6F, .6F, .3F), action().scaleTo(.5F, .5F, .3F))));
        finger.addAction(action().forever(action().sequence(action().moveBy(-10, 10, 0.2F), action().moveBy(10, -10, 0.2F))));
        finger_btn.addAction(action().forever(action().sequence(action().moveBy(-10, 10, 0.2F), action().moveBy(10, -10, 0.2F))));

        ok.addAction(action().forever(action().sequence(action().scaleTo(1, 1, .3F), action().scaleTo(.9f, .9f, .3F))));
        
        // These four views belong to the game screen rather than the guide layout, and all start
        // hidden.
        UiImageView Propfg1 =(UiImageView)gameScreen.findViewByName("propfg_1");
        UiImageView Propfg2 =(UiImageView)gameScreen.findViewByName("propfg_2");
        UiImageView Propfg3 =(UiImageView)gameScreen.findViewByName("propfg_3");
        UiImageView Propfg4 =(UiImageView)gameScreen.findViewByName("propfg_4");
        Propfg1.setVisible(false);
        Propfg2.setVisible(false);
        Propfg3.setVisible(false);
        Propfg4.setVisible(false);
        
        // Below level 7, each cover stays shown until the level reaches its threshold of 3, 4, 5
        // or 6. For example, level 4 hides propfg_1 and propfg_2 and leaves propfg_3 and propfg_4
        // shown; at level 7 and above all four stay hidden.
        if(PlayerInfo.level < 7){
        	Propfg1.setVisible(true);
            Propfg2.setVisible(true);
            Propfg3.setVisible(true);
            Propfg4.setVisible(true);
            if(PlayerInfo.level >= 3){
            	// For levels 3 to 6 the pointer group is drawn turned 90 degrees for all of its
            	// steps.
            	guideGroup.setRotation(90);
            	Propfg1.setVisible(false);
            }
            if(PlayerInfo.level >= 4){
            	Propfg2.setVisible(false);
            
            }
        	if(PlayerInfo.level >= 5){
        		Propfg3.setVisible(false);
        		
        	}
        	if(PlayerInfo.level >= 6){
        		Propfg4.setVisible(false);
        	}
        } 
        
        

        // Any level outside 1 to 6 starts no step.
        switch (PlayerInfo.level) {
            case 1:
                level1Step1();
                break;
            case 2:
                level2Step1();
                break;
            case 3:
                level3Step1();
                break;
            case 4:
                level4Step1();
                break;
            case 5:
                level5Step1();
                break;
            case 6:
                // Set only for level 6; the remove() override clears it again for that level.
                gameScreen.isGuide = true;
                level6Step1();
                break;
        }
    }

    /**
     * Shows exactly one label: it hides every bg child whose name starts with guideTxt, then shows
     * guideTxt_<level>_<step>. For example, setText(1, 2) shows guideTxt_1_2.
     */
    private void setText(int level, int step) {
        for (View text : bg.getChildren()) {
            if (text.getName() != null && text.getName().startsWith("guideTxt")) {
                text.setVisible(false);
            }
        }
        bg.findViewByName("guideTxt_" + level+"_" + step).setVisible(true);
    }

    /**
     * Binds runnable to both the confirm button and the close button, replacing whatever the
     * previous step bound.
     */
    private void addOk(final Runnable runnable) {
    	// Clearing first is needed because every step reuses the same two buttons; without it,
    	// handlers from earlier steps would also fire on each click.
    	GuideCloseBtn.clearListeners();
    	ok.clearListeners();
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, View targetView, float x, float y) {
                // At level 3 with a nonzero pay level, confirm becomes a purchase. The step
                // advances only on a succeeded response, which also adds 5 to GameData.propType[1]
                // and refreshes the screen; any other response leaves the player on this step.
                if (PlayerInfo.level == 3) {
                    if (Sdk.pay.getPayLevel() != 0) {
                        Sdk.pay.sendPayRequest(Define.pay3, new Pay.PayResponseListener() {
                            @Override
                            public void handlePayResponse(Pay.PayResponse payResponse) {
                                switch (payResponse) {
                                    case succeeded:
                                        GameData.propType[1] +=5;
                                        gameScreen.refresh();
                                        runnable.run();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        runnable.run();
                    }
                } else {
                    runnable.run();
                }
            }
        });
        // The close button runs runnable directly, so at level 3 it advances without sending a
        // purchase request.
        GuideCloseBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, View targetView, float x, float y) {
				runnable.run();
			}
		});
    }

    /**
     * Queues a 0.3 s fade to alpha 0.6 and adds the shadow before the other views, so later
     * addView calls draw above it.
     */
    private void showShadow() {
        shadow.addAction(action().alpha(0.6f, 0.3F));
        addView(shadow);
    }

    private void level1Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);
        // With the hole reset, no tap passes through the toucher until the panel is confirmed.
        toucher.unTouch();
        setText(1, 1);
        addOk(new Runnable() {
            @Override
            public void run() {
                // Slides the panel 400 down in 0.2 s, then moves it back up and detaches it. This
                // keeps bg at its layout position for level1Step4 to raise.
                bg.addAction(action().sequence(
                        action().moveBy(0, -400, 0.2F),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                bg.moveBy(0, 400);
                                bg.remove();
                                level1Step2();
                            }
                        })
                ));
            }
        });
    }

    private void level1Step2() {
        // clearChildren also drops the shadow, so pointer steps show the board without dimming.
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        // Only a tap within 20 units of (420, 488) passes through and advances.
        toucher.circle.set(420, 488, 20);
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                level1Step3();
            }
        };
    }

    private void level1Step3() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        // Pointer and hole move together to (180, 270).
        guideGroup.setPosition(180, 270);
        toucher.unTouch();
        toucher.circle.set(180, 270, 20);
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                // level1Step4 runs 0.3 s after the tap instead of directly inside the toucher's
                // update.
                addAction(action().delay(0.3F, action().run(new Runnable() {
                    @Override
                    public void run() {
                        level1Step4();
                    }
                })));
            }
        };
    }

    /**
     * Shows text and pointer together. The finger is hidden and the ring restarts with a 0.8 to
     * 1.0 pulse instead of the constructor's 0.5 to 0.6.
     */
    private void level1Step4() {
        clearChildren();
        addView(toucher);
        addView(bg);
        addView(guideGroup);
        guideGroup.setPosition(123, 861);
        guideGroup.findViewByName("finger").setVisible(false);
        UiImageView quanquan = (UiImageView)guideGroup.findViewByName("quanquan");
        quanquan.clearActions();
        quanquan.setVisible(true);
        quanquan.addAction(action().forever(action().sequence(action().scaleTo(1.0f, 1.0f, .2F), action().scaleTo(.8f, .8f, .2F))));

        // Raises bg by 400 for this step and the next; the -400 slide when level1Step5 closes
        // brings it back.
        bg.moveBy(0, 400);
        toucher.unTouch();
        setText(1, 2);
        addOk(new Runnable() {
            @Override
            public void run() {
                level1Step5();
            }
        });
    }

    /**
     * Does not call unTouch, so the radius-zero hole and null callback left by level1Step4 remain
     * and only the buttons react; confirming slides bg out and ends the guide.
     */
    private void level1Step5() {
        clearChildren();
        addView(toucher);
        addView(bg);
        addView(guideGroup);
        guideGroup.setPosition(420, 820);
        guideGroup.findViewByName("finger").setVisible(false);
        UiImageView quanquan = (UiImageView)guideGroup.findViewByName("quanquan");
        quanquan.clearActions();
        quanquan.setVisible(true);
        quanquan.addAction(action().forever(action().sequence(action().scaleTo(1.0f, 1.0f, .2F), action().scaleTo(.8f, .8f, .2F))));

        setText(1, 3);
        addOk(new Runnable() {
            @Override
            public void run() {
                bg.addAction(action().sequence(
                        action().moveBy(0, -400, 0.2F),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                remove();
                            }
                        })
                ));
            }
        });

    }

    private void level2Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);
        toucher.unTouch();
        setText(2, 1);
        addOk(new Runnable() {
            @Override
            public void run() {
                bg.addAction(action().sequence(
                        action().moveBy(0, -400, 0.2F),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                level2Step2();
                            }
                        })
                ));
            }
        });

    }

    /**
     * Hole and pointer share (120, 560); a tap there moves both to (120, 270), where the next tap
     * removes the guide.
     */
    private void level2Step2() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(120, 560, 20);
        guideGroup.setPosition(120, 560);
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                level2Step3();
            }
        };
    }

    private void level2Step3() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(120, 270, 20);
        guideGroup.setPosition(120, 270);
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
    }

    /**
     * Level 3 text panel. With a nonzero pay level, the confirm button shows liquTxt instead of
     * ConfirmTxt, the close button appears, and a purchase prompt label is added at (270, 930).
     */
    private void level3Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);

        if (Sdk.pay.getPayLevel() != 0) {
            ok.findViewByName("ConfirmTxt").setVisible(false);
            ok.findViewByName("liquTxt").setVisible(true);
            addView(GuideCloseBtn);
            GuideCloseBtn.setImage("data/ui/public/closebtn3.png");
            // moveBy is relative, so this lifts the close button 620 above its layout position;
            // the constructor calls this step once per GuideView.
            GuideCloseBtn.moveBy(0, 620);
            payTxt = new UiLabelBMFont(getScreen());
            payTxt.setBitmapFont("data/font/paytxt.fnt");
            payTxt.setValue("立即获得五彩花瓣10个!");
            payTxt.setAlpha(0.5f);
            payTxt.setAnchor(0.5f, 0.5f);
            payTxt.setScale(0.5f);
            payTxt.setPosition(270, 930);
            addView(payTxt);
        }

        toucher.unTouch();
        setText(3, 1);
        addOk(new Runnable() {
            @Override
            public void run() {
                // Clears the panel before either branch. With pay level 0, a StagePropGiftDialog
                // with argument 1 is shown and level3Step2 waits for its callback. Otherwise the
                // purchase has already succeeded or the close button was pressed.
                clearChildren();
                if (Sdk.pay.getPayLevel() == 0) {
                	addDialog(new StagePropGiftDialog(getScreen(),1,new Runnable(){
                		@Override
						public void run() {
                        level3Step2();
                          }
                	}));
                } else {
                    level3Step2();
                }
            }
        });
    }

    private void level3Step2() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(137, 37, 20);
        guideGroup.setPosition(137, 37);
        // Marks the first prop as guided. Levels 4, 5 and 6 set guideProp2 to guideProp4 with
        // holes at x 227, 317 and 407, 90 apart along y 37.
        GameData.guideProp1 = true;
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
    }

    private void level4Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);
        toucher.unTouch();
        setText(4, 1);
        // At a nonzero pay level only the button label changes; addOk sends a purchase only at
        // level 3, so confirming here always advances.
        if (Sdk.pay.getPayLevel() != 0) {
            ok.findViewByName("ConfirmTxt").setVisible(false);
            ok.findViewByName("liquTxt").setVisible(true);
        }
        addOk(new Runnable() {
            @Override
            public void run() {
                level4Step2();
            }
        });
    }

    private void level4Step2() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(227, 37, 20);
        guideGroup.setPosition(227, 37);
        GameData.guideProp2 = true;
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                level4Step3();
            }
        };
    }

    private void level4Step3() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        // The hole centre (118, 491) is slightly offset from the pointer at (120, 485); a tap
        // within 20 units of the hole centre ends the guide.
        toucher.circle.set(118, 491, 20);
        guideGroup.setPosition(120, 485);
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
    }

    /**
     * Same opening as level 4, but confirming first slides the panel out before the pointer step.
     */
    private void level5Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);

        if (Sdk.pay.getPayLevel() != 0) {
            ok.findViewByName("ConfirmTxt").setVisible(false);
            ok.findViewByName("liquTxt").setVisible(true);
        }
        toucher.unTouch();
        setText(5, 1);
        addOk(new Runnable() {
            @Override
            public void run() {
                bg.addAction(action().sequence(
                        action().moveBy(0, -400, 0.2F),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                level5Step2();
                            }
                        })
                ));
            }
        });
    }

    private void level5Step2() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(317, 37, 20);
        guideGroup.setPosition(317, 37);
        GameData.guideProp3 = true;
        toucher.clickRun = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
    }

    private void level6Step1() {
        clearChildren();
        showShadow();
        addView(toucher);
        addView(bg);

        if (Sdk.pay.getPayLevel() != 0) {
            ok.findViewByName("ConfirmTxt").setVisible(false);
            ok.findViewByName("liquTxt").setVisible(true);
        }
        toucher.unTouch();
        setText(6, 1);
        addOk(new Runnable() {
            @Override
            public void run() {
                bg.addAction(action().sequence(
                        action().moveBy(0, -400, 0.2F),
                        action().run(new Runnable() {
                            @Override
                            public void run() {
                                // Moves bg back after the slide because level6Step3 shows bg again
                                // and raises it by 400 itself.
                                bg.moveBy(0, 400);
                                level6Step2();
                            }
                        })
                ));
            }
        });
    }

    /**
     * Fourth prop pointer; a tap at (407, 37) leads to a final text step instead of ending the
     * guide.
     */
    private void level6Step2() {
        clearChildren();
        addView(toucher);
        addView(guideGroup);
        toucher.unTouch();
        toucher.circle.set(407, 37, 20);
        guideGroup.setPosition(407, 37);
        GameData.guideProp4 = true;
        toucher.clickRun = new Runnable() {

            @Override
            public void run() {
                level6Step3();
            }
        };
    }

    private void level6Step3() {
        clearChildren();
        addView(toucher);
        addView(bg);
        addView(guideGroup);
        guideGroup.setPosition(123, 861);
        guideGroup.findViewByName("finger").setVisible(false);
        UiImageView quanquan = (UiImageView)guideGroup.findViewByName("quanquan");
        quanquan.clearActions();
        quanquan.setVisible(true);
        quanquan.addAction(action().forever(action().sequence(action().scaleTo(1, 1, .2F), action().scaleTo(.8f, .8f, .2F))));

        // This uses the same raised layout as level1Step2 (level6Step1 moved bg back after its
        // slide). bg is not moved back, because this step ends with remove().
        bg.moveBy(0, 400);
        toucher.unTouch();
        setText(6, 2);
        addOk(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

	/**
	 * Clears the isGuide flag that the constructor set for level 6, then detaches as usual.
	 */
	@Override
	public boolean remove() {
		if(PlayerInfo.level==6){
            gameScreen.isGuide = false;
        }
		return super.remove();
	}
    
    


}
