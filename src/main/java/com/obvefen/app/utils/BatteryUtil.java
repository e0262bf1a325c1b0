/*
 * Turns battery broadcasts into Battery texts and a title-bar icon for a single callback. The
 * receiver, update and updateFromManager all lead into deliver. deliver builds the texts, picks
 * the icon and, through surplusTime, keeps a discharge start point from call to call to estimate
 * the time left. instance and setBatteryCallback replace that one callback, so the last screen to
 * set it receives every later update.
 */
package com.obvefen.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import com.obvefen.app.Interface.BatteryCallback;
import com.obvefen.app.R;
import com.obvefen.app.entity.Battery;

/**
 * 平板电池监听. One receiver for ACTION_BATTERY_CHANGED per process; every update becomes a
 * Battery (texts for DialogBattery) plus a battery icon for the title bar. registerListen
 * delivers the current reading at once, so the screen has a Battery before the first broadcast.
 */
public class BatteryUtil {
    static BatteryUtil batteryUtil;
    private Context context;
    private BatteryCallback batteryCallback;
    private boolean registered = false;

    //放电速度估算: level and time of the first reading of the current discharge
    private int startLevel = -1;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not skew the rate.
     */
    private long startTime = 0;

    /**
     * The first Context passed fixes the one used for every registration; later Contexts are
     * ignored, and a null callback keeps the current one.
     */
    public static synchronized BatteryUtil instance(Context context, BatteryCallback batteryCallback) {
        if (batteryUtil == null) {
            batteryUtil = new BatteryUtil(context);
        }
        if (batteryCallback != null) {
            batteryUtil.batteryCallback = batteryCallback;
        }
        return batteryUtil;
    }

    private BatteryUtil(Context context) {
        // The application context outlives any activity, so this long-lived singleton does not
        // keep a screen alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setBatteryCallback(BatteryCallback batteryCallback) {
        this.batteryCallback = batteryCallback;
    }

    /**
     * Registers the receiver once and hands the current reading to the callback right away:
     * from the sticky battery broadcast, or from BatteryManager when there is none.
     */
    public void registerListen() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent sticky;
        if (!registered) {
            if (Build.VERSION.SDK_INT >= 33) {
                sticky = context.registerReceiver(batteryReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                sticky = context.registerReceiver(batteryReceiver, filter);
            }
            registered = true;
        } else {
            // With a null receiver, registerReceiver registers nothing and only returns the sticky
            // broadcast, so a repeat call gets a fresh reading without a second registration.
            sticky = context.registerReceiver(null, filter);
        }
        if (sticky != null) {
            update(sticky);
        } else {
            // Health is not read on this path, so it is always passed as unknown.
            updateFromManager();
        }
    }

    public void unRegisterListen() {
        if (registered) {
            // The flag makes repeat calls harmless, since unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            context.unregisterReceiver(batteryReceiver);
            registered = false;
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                update(intent);
            }
        }
    };

    private void update(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Integer division scales level to a percentage: level 45 of scale 50 gives 90. A missing
        // level or a zero scale gives -1, which is later shown as unknown.
        int percent = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        deliver(percent, status, health, plugged != 0);
    }

    private void updateFromManager() {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int percent = -1;
        int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
        if (batteryManager != null) {
            percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Integer.MIN_VALUE marks an unsupported property, so it becomes -1 and deliver treats
            // it as unknown.
            if (percent == Integer.MIN_VALUE) {
                percent = -1;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            } else if (batteryManager.isCharging()) {
                status = BatteryManager.BATTERY_STATUS_CHARGING;
            }
        }
        // Without the plugged extra, being on power is inferred from the status, so the
        // plugged-but-not-charging text cannot occur on this path.
        boolean plugged = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        deliver(percent, status, BatteryManager.BATTERY_HEALTH_UNKNOWN, plugged);
    }

    private void deliver(int percent, int status, int health, boolean plugged) {
        Battery battery = new Battery();
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            battery.setPowerStatus("已充满");
        } else if (charging) {
            battery.setPowerStatus("充电中");
        } else if (plugged) {
            battery.setPowerStatus("已接通电源，未充电");
        } else {
            battery.setPowerStatus("未充电");
        }
        battery.setBatteryStatus(healthText(health));
        battery.setSurplus(percent < 0 ? "未知" : percent + "%");
        // Plugged counts as on power even when not charging, and that resets the discharge start
        // point.
        battery.setSurplusTime(surplusTime(percent, charging || plugged));

        int image;
        // Charging wins; otherwise 0 to 20 gives low, 21 to 60 half, and anything above 60 or
        // unknown (-1) full.
        if (charging) {
            image = R.drawable.battery_charging;
        } else if (percent >= 0 && percent <= 20) {
            image = R.drawable.battery_low;
        } else if (percent >= 0 && percent <= 60) {
            image = R.drawable.battery_half;
        } else {
            image = R.drawable.battery_full;
        }
        // With no callback the reading is built and then dropped; it is not kept for a callback
        // set later.
        if (batteryCallback != null) {
            batteryCallback.setBatteryImage(image);
            batteryCallback.setBattery(battery);
        }
    }

    private static String healthText(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "良好";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "过热";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "损坏";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "电压过高";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "故障";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "温度过低";
            default:
                return "未知";
        }
    }

    /**
     * 剩余时间: while on power, the time to full reported by the system (API 28+); while on
     * battery, the level still left at the discharge rate seen since the discharge began. Until
     * the level has dropped once there is no rate yet.
     */
    private String surplusTime(int percent, boolean onPower) {
        if (onPower) {
            // Any time on power ends the current discharge, so the next reading off power starts a
            // new estimate.
            startLevel = -1;
            if (Build.VERSION.SDK_INT >= 28) {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                long ms = batteryManager == null ? -1 : batteryManager.computeChargeTimeRemaining();
                // computeChargeTimeRemaining gives -1 when it has no estimate, and 0 is refused
                // too, so both fall back to the plain charging text.
                if (ms > 0) {
                    return "充满还需" + formatTime(ms);
                }
            }
            return "充电中";
        }
        if (percent < 0) {
            return "未知";
        }
        long now = SystemClock.elapsedRealtime();
        // The first reading, or a level higher than the start (charged in between), restarts the
        // estimate.
        if (startLevel < 0 || percent > startLevel) {
            startLevel = percent;
            startTime = now;
            return "计算中";
        }
        int used = startLevel - percent;
        // A reading at the same level as the start has no rate yet.
        if (used <= 0) {
            return "计算中";
        }
        // Example: start at 80%, now 78% after 1,200,000 ms, so 2 percent used and 600,000 ms per
        // percent. 78 left gives 46,800,000 ms, shown as 13小时0分钟.
        long msPerPercent = (now - startTime) / used;
        return formatTime(msPerPercent * percent);
    }

    private static String formatTime(long ms) {
        // Integer division drops seconds, so any time under a minute shows as 0分钟.
        long minutes = ms / 60000;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }
}
