/*
 * Builds and plays the board's sprite animations. The constructor loads eight texture atlases into
 * AnimateSystem instances and sets per-animation frame durations. Each show method takes an
 * AnimateActor through obtainObject, binds it to one system, places it by its anchor and starts a
 * named animation. showFlashAnimate adds its view itself and showLine adds the views it uses; the
 * other show methods return the view for the caller to add. AnimateActor hands itself back to its
 * pool when detached, removes itself when a non-looping animation ends, and pauses creature loops
 * between cycles.
 */
package com.calvarex.llk.core;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.animates.AnimateSystem;
import com.calvarex.gdx.game.pools.Pool;
import com.calvarex.gdx.game.pools.Poolable;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.actions.SequenceAction;
import com.calvarex.gdx.game.scene2d.views.AnimateView;
import com.calvarex.gdx.game.scene2d.views.ParticleView;

public class AnimateEffect extends ViewGroup {
    private TextureAtlas normalAtlas, smileAtlas, sadAtlas, cakesAtlas, iceAtlas, bombAtlas, flashAtlas, liziAtlas;
    private AnimateSystem normalSystem, smileSystem, sadSystem, cakesSystem, iceSystem, bombSystem, flashSystem, liziSystem;

    public AnimateEffect(Screen screen) {
        super(screen);
        normalAtlas = getTextureAtlas("data/animate/normal.txt");
        normalSystem = AnimateSystem.create(this, normalAtlas);

        smileAtlas = getTextureAtlas("data/animate/smile.txt");
        smileSystem = AnimateSystem.create(this, smileAtlas);

        sadAtlas = getTextureAtlas("data/animate/sad.txt");
        sadSystem = AnimateSystem.create(this, sadAtlas);

        cakesAtlas = getTextureAtlas("data/animate/cakes.txt");
        cakesSystem = AnimateSystem.create(this, cakesAtlas);
        iceAtlas = getTextureAtlas("data/animate/ice.txt");
        iceSystem = AnimateSystem.create(this, iceAtlas);
        bombAtlas = getTextureAtlas("data/animate/bomb.txt");
        bombSystem = AnimateSystem.create(this, bombAtlas);
        flashAtlas = getTextureAtlas("data/animate/flash.txt");
        flashSystem = AnimateSystem.create(this, flashAtlas);
        liziAtlas = getTextureAtlas("data/animate/lizi.txt");
        liziSystem = AnimateSystem.create(this, liziAtlas);

        // Durations are keyed by animation name, so these strings must match the names the atlases
        // provide. cake_1 gets one second per frame because AnimateActor writes its integer state
        // as the state time, so each state step is one frame duration.
        normalSystem.setDuration("normal", 0.08f);
        smileSystem.setDuration("smile",0.08f);
        sadSystem.setDuration("sad",0.08f);
        cakesSystem.setDuration("cake_1", 1);
        iceSystem.setDuration("ice", 0.08f);
        bombSystem.setDuration("blockExplode", 0.08f);
        bombSystem.setDuration("bomb", 0.08f);
        flashSystem.setDuration("sd", 0.03f);
        liziSystem.setDuration("lizi", 0.08f);
    }

    //爆炸
    public AnimateView showBomb(float x, float y, String name) {
        AnimateView animate = obtainObject(AnimateActor.class);
        // Any name containing "E" is replaced by blockExplode and grown to 1.5 times size. Other
        // names, such as bomb, play unchanged at normal scale.
        if (name.contains("E")) {
            animate.addAction(action().scaleTo(1.5f, 1.5f));
            name = "blockExplode";
        }
        animate.setKeepImageSize(true);
        animate.setUsingSystem(bombSystem);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        // Normal mode means the listener's finish callback removes the actor when the explosion
        // ends, which returns it to its pool.
        animate.play(name, AnimateView.AnimateMode.normal);
        return animate;
    }

    //蛋糕
    public AnimateActor showCakes(float x, float y, int cakeNum) {
        // Values below 1 fall back to cake_1. It loops, so the actor stays until removed, and its
        // frame follows setState rather than time.
        if (cakeNum < 1) cakeNum = 1;
        AnimateActor animate = obtainObject(AnimateActor.class);
        animate.addAction(action().scaleTo(1, 1));
        animate.setKeepImageSize(true);
        animate.setUsingSystem(cakesSystem);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        // The name contains "cake", so the listener's play callback sets the cake flag and zeroes
        // the state time; from then on update replaces the state time with state on every tick.
        animate.play("cake_"+cakeNum, AnimateView.AnimateMode.loop);
        return animate;
    }

    //冰块
    public AnimateView showIce(float x, float y) {
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.addAction(action().scaleTo(1, 1));
        animate.setKeepImageSize(true);
        animate.setUsingSystem(iceSystem);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        // Plays once; the actor removes itself when the ice animation finishes.
        animate.play("ice", AnimateView.AnimateMode.normal);
        return animate;
    }

    //小怪
    public AnimateView showNormalMonster(float x, float y) {
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.addAction(action().scaleTo(1, 1));
        animate.setKeepImageSize(true);
        animate.setUsingSystem(normalSystem);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        // Loops, but after each reported cycle the listener sets pause, so the creature holds
        // still for two seconds before restarting from its first frame.
        animate.play("normal", AnimateView.AnimateMode.loop);
        return animate;
    }

    public AnimateView showSmileMonster(float x,float y){
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.addAction(action().scaleTo(1, 1));
        animate.setKeepImageSize(true);
        animate.setUsingSystem(smileSystem);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        animate.play("smile", AnimateView.AnimateMode.loop);
        return animate;
    }

    public AnimateView showSadMonster(float x,float y){
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.addAction(action().scaleTo(1, 1));
        animate.setKeepImageSize(true);
        animate.setUsingSystem(sadSystem);
        animate.setPosition(x, y);
        // Unlike the other creatures, sad is anchored at bottom centre, so (x, y) is the base of
        // the sprite rather than its middle.
        animate.setAnchor(0.5f, 0.0f);
        animate.play("sad", AnimateView.AnimateMode.loop);
        return animate;
    }

    /**
     * Draws flash beams between matched cells, then sends two lizi sprites from the first and last
     * entries of checkedList to a meeting point that depends on whether two, three or four cells
     * are given. checkedList must be non-empty for those three cases, since first and peek are
     * read unguarded.
     */
    public void showLine(Array<GridGroup.GridObject> gridObjects, final Array<GridGroup.GridObject> checkedList) {
        for (int i = 0; i < gridObjects.size; i++) {
            for (int j = i + 1; j < gridObjects.size; j++) {
                // A pair is linked only if at least one of its cells is absent from checkedList by
                // identity. When exactly two cells are given, their pair is always linked.
                if (!checkedList.contains(gridObjects.get(i), true) || !checkedList.contains(gridObjects.get(j), true) || gridObjects.size==2) {
                    GridGroup.GridObject g1 = gridObjects.get(i);
                    GridGroup.GridObject g2 = gridObjects.get(j);
                    int g1X = g1.getGridX();
                    int g1Y= g1.getGridY();
                    int g2X = g2.getGridX();
                    int g2Y = g2.getGridY();
                    // Same column: for cells (2,3) and (2,5) the gap is 2, so the beam's length
                    // scale is 0.9 with width scale 1. It is drawn from the y=3 cell, the one with
                    // the smaller grid y.
                    if (g1X == g2X) {
                        int y=Math.abs(g1Y-g2Y);
                        float sclX=1;
                        float sclY=y*0.45f;
                        // A one-cell gap gives a 0.45 length scale, and the width is narrowed to
                        // 0.8 as well.
                        if(y==1)sclX=0.8f;
                        if (g1Y > g2Y) {
                            showFlashAnimate(g2.getX(), g2.getY(),sclY,sclX, false);
                        } else {
                            showFlashAnimate(g1.getX(), g1.getY(),sclY,sclX, false);
                        }
                    } else if (g1Y == g2Y) {
                        int x=Math.abs(g1X-g2X);
                        float sclX=1;
                        float sclY=x*0.375f;
                        if(x==1)sclX=0.7f;
                        if (g1X > g2X) {
                            showFlashAnimate(g2.getX(), g2.getY(),sclY,sclX, true);
                        } else {
                            showFlashAnimate(g1.getX(), g1.getY(),sclY,sclX, true);
                        }
                    }
                }
            }
        }
        if (gridObjects.size == 2) {
            final GridGroup.GridObject g1 = checkedList.first();
            final GridGroup.GridObject g2 = checkedList.peek();
            final float sx = g1.getX();
            final float sy = g1.getY();
            final float ex = g2.getX();
            final float ey = g2.getY();
            AnimateView a1 = showLiziAnimate(sx, sy);
            AnimateView a2 = showLiziAnimate(ex, ey);
            // Both sprites travel to the midpoint in 0.2 seconds; starts at (100,200) and
            // (300,200) meet at (200,200).
            a1.addAction(action().moveTo((sx+ex)/2, (sy+ey)/2, 0.2f));
            a2.addAction(action().moveTo((sx+ex)/2, (sy+ey)/2, 0.2f));
            addView(a1);
            addView(a2);
            // The 0.2 second delay matches the travel time, so the particle burst appears when the
            // sprites meet. The burst is a new ParticleView rather than a pooled actor.
            a1.addAction(action().delay(0.2f,action().run(new Runnable() {
                @Override
                public void run() {
                    ParticleView effect = new ParticleView(getScreen());
                    effect.play("data/effect/tocrystal");
                    effect.setPosition((sx+ex)/2, (sy+ey)/2);
                    addView(effect);
                }
            })));
        }else if(gridObjects.size == 3){
            GridGroup.GridObject g=null;
            // With three cells, the target is the first one not in checkedList. If all three are
            // checked, g stays null and no sprites are shown.
            for(int i=0;i<gridObjects.size;i++){
                if(!checkedList.contains(gridObjects.get(i), true)){
                    g=gridObjects.get(i);break;
                }
            }
            if(g!=null) {
                final GridGroup.GridObject g1 = checkedList.first();
                final GridGroup.GridObject g2 = checkedList.peek();
                final GridGroup.GridObject g3 = g;
                final float sx = g1.getX();
                final float sy = g1.getY();
                final float ex = g2.getX();
                final float ey = g2.getY();
                final float tx = g3.getX();
                final float ty = g3.getY();
                AnimateView a1 = showLiziAnimate(sx, sy);
                AnimateView a2 = showLiziAnimate(ex, ey);
                a1.addAction(action().moveTo(tx, ty, 0.2f));
                a2.addAction(action().moveTo(tx, ty, 0.2f));
                addView(a1);
                addView(a2);
                a1.addAction(action().delay(0.2f,action().run(new Runnable() {
                    @Override
                    public void run() {
                        ParticleView effect = new ParticleView(getScreen());
                        effect.play("data/effect/tocrystal");
                        effect.setPosition(tx, ty);
                        addView(effect);
                    }
                })));
            }
        }else if(gridObjects.size == 4){
            GridGroup.GridObject g=null;
            GridGroup.GridObject g3=null;
            // Collects the first two cells not in checkedList: the first becomes g, and the second
            // becomes g3 and ends the loop. If fewer than two are unchecked, nothing is shown.
            for(int i=0;i<gridObjects.size;i++){
                if(!checkedList.contains(gridObjects.get(i), true)){
                    if(g!=null){
                        g3=gridObjects.get(i);break;
                    }
                    g=gridObjects.get(i);
                }
            }
            if(g!=null&&g3!=null) {
                final GridGroup.GridObject g1 = checkedList.first();
                final GridGroup.GridObject g2 = checkedList.peek();
                final GridGroup.GridObject g4 = g;
                final GridGroup.GridObject g5 = g3;
                final float sx = g1.getX();
                final float sy = g1.getY();
                final float ex = g2.getX();
                final float ey = g2.getY();
                final float tx = g4.getX();
                final float ty = g4.getY();
                final float tx1=g5.getX();
                final float ty1=g5.getY();
                AnimateView a1 = showLiziAnimate(sx, sy);
                AnimateView a2 = showLiziAnimate(ex, ey);
                SequenceAction p1 = action().sequence();
                SequenceAction p2 = action().sequence();
                // If the first sprite's start shares an x or y with g, it visits g and the second
                // sprite visits g3; otherwise the targets swap. Both sprites then move to the
                // midpoint of g and g3, so each path takes 0.1 plus 0.1 seconds.
                if(sx==tx||sy==ty) {
                    p1.addAction(action().moveTo(tx, ty, 0.1f));
                    p2.addAction(action().moveTo(tx1, ty1, 0.1f));
                }else{
                    p1.addAction(action().moveTo(tx1, ty1, 0.1f));
                    p2.addAction(action().moveTo(tx, ty, 0.1f));
                }
                p1.addAction(action().moveTo((tx+tx1)/2, (ty+ty1)/2, 0.1f));
                p2.addAction(action().moveTo((tx + tx1) / 2, (ty+ty1) / 2, 0.1f));
                a1.addAction(p1);
                a2.addAction(p2);
                addView(a1);
                addView(a2);
                // Fires after the two 0.1 second legs, so the burst appears at the shared midpoint
                // as the sprites reach it.
                a1.addAction(action().delay(0.2f,action().run(new Runnable() {
                    @Override
                    public void run() {
                        ParticleView effect = new ParticleView(getScreen());
                        effect.play("data/effect/tocrystal");
                        effect.setPosition((tx+tx1)/2, (ty+ty1)/2);
                        addView(effect);
                    }
                })));
            }
        }
    }

    //炸弹爆炸动画顺带精灵箭
    public void showFlashAnimate(float x, float y,float scaleY,float scaleX, boolean flip) {
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.setKeepImageSize(true);
        animate.setUsingSystem(flashSystem);
        // With the bottom-centre anchor, scaleY stretches the beam from (x, y) along its length
        // and scaleX sets its width.
        animate.setScaleY(scaleY);
        animate.setScaleX(scaleX);
        // The quarter turn lets the same vertical sprite span a row.
        if (flip) animate.setRotation(-90);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.0f);
        // Holds for 0.5 seconds, then fades to transparent over 0.2 seconds. The sd animation runs
        // in normal mode, so its finish also removes the actor.
        animate.addAction(action().delay(0.5f, action().alpha(0, 0.2f)));
        addView(animate);
        animate.play("sd", AnimateView.AnimateMode.normal);
    }

    public AnimateView showLiziAnimate(float x, float y) {
        AnimateView animate = obtainObject(AnimateActor.class);
        animate.setKeepImageSize(true);
        animate.setUsingSystem(liziSystem);
        // A fixed 30 by 36 size is applied. The view is returned without being added, and normal
        // mode removes it when lizi finishes.
        animate.setSize(30,36);
        animate.setPosition(x, y);
        animate.setAnchor(0.5f, 0.5f);
        animate.play("lizi", AnimateView.AnimateMode.normal);
        return animate;
    }

    /**
     * Pooled animation view that is its own listener. Its pause, state and cake flag drive the
     * idle hold for creature loops and the state-driven frames for cakes.
     */
    public static class AnimateActor extends AnimateView implements Poolable, AnimateView.AnimateListener {
        Pool pool;
        boolean pause,cake;
        int state=0;
        /**
         * Seconds left in the current pause, counted down in update. It starts at 2 and is
         * restored to 2 after each pause.
         */
        float time=2f;

        public AnimateActor(Screen screen) {
            super(screen);
            setAnimateListener(this);
        }

        @Override
        protected void setParent(ViewGroup parent) {
            // The old parent must be read before super.setParent replaces it.
            boolean has=hasParent();
            super.setParent(parent);
            // Only a detach from an existing parent frees the actor. Clearing pool afterwards
            // stops a later detach from freeing it twice.
            if(has&&parent==null&&pool!=null){
                pool.free(this);
                pool=null;
            }
        }

        @Override
        public void setPool(Pool pool) {
            this.pool = pool;
        }

        @Override
        public void reset() {
            // Undoes what the show methods and showLine change (fade alpha, scale actions,
            // rotation) and the per-actor flags, so a reused actor starts fresh. Position, anchor,
            // system and animation are set again by each show method.
            pool = null;
            clearActions();
            setAlpha(1f);
            setScale(1f);
            setRotation(0);
            setStateTime(0f);
            pause = cake = false;
            state = 0;
            time = 2f;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void update(float delta){
            // While paused, super.update is skipped, so frames stop advancing. At about 60 updates
            // a second, the two-second countdown lasts roughly 120 ticks; once it drops below zero
            // the pause ends and the state time returns to 0.
            if(pause){
                time-=delta;
                if(time<0){
                    pause=false;time=2f;
                    setStateTime(0f);
                }
            }else {
                super.update(delta);
                // For cakes, any time-based progress is overwritten, so the shown frame depends
                // only on state.
                if(cake)setStateTime(state);
            }
        }

        @Override
        public void finish(int id, AnimateView animateView, String animateName) {
            // Pausing is chosen by substring, so any animation name containing normal, sad or
            // smile holds after a cycle. The !pause check keeps an active countdown from being
            // restarted.
            if(!pause&&(animateName.contains("normal")||animateName.contains("sad")||animateName.contains("smile"))){
                pause=true;
            }
            // Removal triggers setParent(null), which frees a pooled actor. Looping animations
            // such as cakes and creatures stay until the caller removes them.
            if(animateView.getAnimateMode()!=AnimateMode.loop)remove();
        }

        @Override
        public void play(int id, AnimateView animateView, String animateName) {
            if(animateName.contains("cake")){
                cake=true;
                setStateTime(0f);
            }
        }
    }
}
