/*
 * Plain data holder for one battery reading.
 */
package com.evdavex.device;

/**
 * The battery level (percent) and whether it charges.
 */
public class BatteryInfo {

    public int level;
    public boolean charging;
}
