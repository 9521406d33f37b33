package com.android.dyoptisdk;

import java.util.Hashtable;

/**
 * A network task run by ThreadPoolManager, which hands it the shared response cache and the
 * server endpoint before it runs; all tasks report to one listener.
 */
abstract class RequestPacket implements Runnable {
    static NetworkListener networkListener;
    Hashtable cache;
    String host;
    int port;

    static void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    void setCache(Hashtable cache) {
        this.cache = cache;
    }

    void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
