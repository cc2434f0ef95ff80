/*
 * Callback receiving each battery reading together with a low-battery flag.
 */
package com.evdavex.device;

public interface BatteryListener {

    void onBatteryChanged(boolean isLow, BatteryInfo info);
}
