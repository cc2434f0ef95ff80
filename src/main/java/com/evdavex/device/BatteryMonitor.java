/*
 * Tracks battery broadcasts for a set of listeners through one shared instance. The first
 * addListener registers a receiver on the application context, and removeListener unregisters it
 * once the list is empty. Each received intent becomes a charge level, a charging flag and a
 * low-battery flag, which are handed to every listener under the list's lock. The registered flag
 * has to follow the receiver's real state, because unregister is only called while the flag is
 * true.
 */
package com.evdavex.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听电池电量变化
 *
 */
public class BatteryMonitor {
    private static BatteryMonitor instance;
    private List<BatteryListener> listeners;
    private Context appContext;
    private BroadcastReceiver receiver;

    /**
     * Set true by register and false by unregister; addListener registers only while it is false.
     * The battery's own charge state reaches listeners through BatteryInfo.
     */
    private boolean registered;

    private BatteryMonitor(Context context) {
        listeners = new ArrayList<BatteryListener>();
        // The application context is held so the long-lived singleton does not keep an activity
        // alive.
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; later calls return the same instance whatever
     * context they pass.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    public boolean isRegistered() {
        return registered;
    }

    protected void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void addListener(BatteryListener l) {
        if (l == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }

            if (!isRegistered()) {
                register();
            }
        }
    }

    public void removeListener(BatteryListener l) {
        synchronized (listeners) {
            listeners.remove(l);
            if (listeners.isEmpty() && isRegistered()) {
                unregister();
            }
        }
    }

    private void register() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveIntent(context, intent);
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver right away.
        appContext.registerReceiver(receiver, filter);

        setRegistered(true);
    }

    private void unregister() {
        appContext.unregisterReceiver(receiver);
        setRegistered(false);
    }

    private void onReceiveIntent(Context context, Intent intent) {
        if (listeners.isEmpty() || intent == null) {
            return;
        }

        String action = intent.getAction();
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // If these extras are missing, the level is 0 and the status is unknown, so charging is
        // false.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // A full battery still counts as charging; e.g. status FULL gives charging true, while
        // DISCHARGING gives false.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        // A fresh BatteryInfo is built for each intent, so a listener may keep the object it was
        // given.
        BatteryInfo info = new BatteryInfo();
        info.level = level;
        info.charging = charging;
        boolean isLow = Intent.ACTION_BATTERY_LOW.equals(action);
        synchronized (listeners) {
            for (BatteryListener l : listeners) {
                l.onBatteryChanged(isLow, info);
            }
        }
    }

}
