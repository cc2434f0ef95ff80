/*
 * Callback with no arguments, invoked once per detected shake.
 */
package com.evdavex.device;

public interface ShakeListener {

    void onShake();
}
