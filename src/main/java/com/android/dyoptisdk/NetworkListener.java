package com.android.dyoptisdk;

/**
 * Receives what the request packets dispatch.
 */
interface NetworkListener {
}
