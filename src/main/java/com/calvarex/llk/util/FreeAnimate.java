/*
 * Animation view that puts itself back in the libGDX pool once it is detached from its parent, and
 * whose reset clears actions, system and listener before reuse.
 */
package com.calvarex.llk.util;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.views.AnimateView;

/**
 * 自由播放动画，这类动画只能依赖动画级联关系存在，没有父元素即播放完毕，需要free
 */
public class FreeAnimate extends AnimateView implements Pool.Poolable{

    public FreeAnimate(Screen screen) {
        super(screen);
    }

    @Override
    protected void setParent (ViewGroup parent) {
        // Read before super.setParent changes it, so only a real detach frees the view, not a null
        // set while it has no parent.
        boolean hadParent = hasParent();
        super.setParent(parent);
        if (hadParent && parent == null) {
            Pools.free(this);
        }
    }


    @Override
    public void reset() {
        clearActions();
        setUsingSystem(null);
        setAnimateListener(null);
    }
}
