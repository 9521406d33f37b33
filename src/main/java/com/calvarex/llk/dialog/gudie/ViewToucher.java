/*
 * Full-screen view that claims all input except a tap that starts inside circle. GuideView sets
 * circle and clickRun for each step; locate records such a tap, and the next update runs clickRun.
 */
package com.calvarex.llk.dialog.gudie;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.ObjectSet;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;

public class ViewToucher extends View{
	final Circle circle = new Circle();
	Runnable clickRun;
	boolean touched;
	private boolean click = false;
	/**
	 * Runnables already fired; ObjectSet.add returns false for a repeat, so each Runnable instance
	 * runs at most once for this toucher.
	 */
	private final ObjectSet<Runnable> ran = new ObjectSet<Runnable>();
	public ViewToucher(Screen screen) {
		super(screen);
		setName(ViewToucher.class.getName());
		setPosition(0, 0);
		setSize(getViewportWidth(), getViewportHeight());
	}

	public void unTouch(){
		circle.set(0, 0, 0);
		clickRun = null;
	}
	

	@Override
	public View locate(float x, float y, boolean isTouchable) {
		// Only the first locate call of a press can pass through; later calls while held, and all
		// calls after release, return this.
		if (Gdx.input.isTouched(0)) {

			if (!touched) {
				touched = true;
				if(circle.contains(x, y)){
					click = true;
					return null;
				}
			}
		} else {
			touched = false;
		}
		return this;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if(click && clickRun != null){
			if(ran.add(clickRun)){
				clickRun.run();
			}
		}
		click = false;
	}
	
	/**
	 * Removes every view named after this class, looping until the lookup returns null.
	 */
	public static void remove(Screen screen){
		while(true){
			View v = screen.findViewByName(ViewToucher.class.getName());
			if(v == null){
				break;
			}else{
				v.remove();
			}
		}
	}
	
	

}
