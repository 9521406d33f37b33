/*
 * Recycles instances of one class for a screen: obtain pops a freed object or builds one
 * reflectively with the screen, and free resets the object and keeps it for reuse.
 */
package com.calvarex.gdx.game.pools;

import com.badlogic.gdx.utils.Array;
import com.calvarex.gdx.game.scene2d.Screen;

/**
 * Free objects of one class (at most 100 kept); new ones are made through the class's public
 * (Screen) constructor.
 */
public class Pool<T> {
    private final Class<T> type;
    private final Screen screen;
    private final Array<T> freeObjects = new Array<T>(false, 16);

    public Pool(Class<T> type, Screen screen) {
        this.type = type;
        this.screen = screen;
    }

    public T obtain() {
        T object;
        if (freeObjects.size > 0) {
            object = freeObjects.pop();
        } else {
            try {
                // Needs a public constructor taking exactly Screen; any reflection failure becomes
                // an unchecked exception.
                object = type.getConstructor(Screen.class).newInstance(screen);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + type.getName(), e);
            }
        }
        if (object instanceof Poolable) {
            ((Poolable) object).setPool(this);
        }
        return object;
    }

    public void free(T object) {
        if (object instanceof Poolable) {
            ((Poolable) object).reset();
        } else if (object instanceof com.badlogic.gdx.utils.Pool.Poolable) {
            ((com.badlogic.gdx.utils.Pool.Poolable) object).reset();
        }
        // The identity check skips an object freed twice, and once 100 are kept further freed
        // objects are simply dropped.
        if (freeObjects.size < 100 && !freeObjects.contains(object, true)) {
            freeObjects.add(object);
        }
    }
}
