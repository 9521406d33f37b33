package com.calvarex.gdx.game.pools;

/**
 * An object that knows the pool it came from, so it can free itself.
 */
public interface Poolable {

    void setPool(Pool pool);

    void reset();
}
