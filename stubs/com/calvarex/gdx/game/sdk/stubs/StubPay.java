package com.calvarex.gdx.game.sdk.stubs;

import com.badlogic.gdx.Gdx;
import com.calvarex.gdx.game.sdk.Pay;

/**
 * Stand-in for the billing service, which is not here: no charging (pay level 0), no user id, and
 * every request answers cancelled on the render thread. Nothing is ever paid.
 */
public class StubPay implements Pay {
    @Override
    public int getPayLevel() {
        return 0;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public void sendPayRequest(int payCode, final PayResponseListener listener) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.handlePayResponse(PayResponse.cancelled);
            }
        });
    }
}
