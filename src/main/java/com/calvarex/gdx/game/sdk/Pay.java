package com.calvarex.gdx.game.sdk;

/**
 * Billing: pay level 0 means no charging; a request reports its result once, on the render thread.
 */
public interface Pay {
    enum PayResponse {
        succeeded, failed, cancelled
    }

    interface PayResponseListener {
        void handlePayResponse(PayResponse payResponse);
    }

    int getPayLevel();

    String getUserId();

    void sendPayRequest(int payCode, PayResponseListener listener);
}
