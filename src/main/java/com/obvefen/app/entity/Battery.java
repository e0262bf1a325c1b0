/*
 * Carries four display strings with plain accessors and no logic. Each field starts as an empty
 * string, so a getter returns null only after its setter was given null.
 */
package com.obvefen.app.entity;

/**
 * 平板电池状态, as texts for DialogBattery: power source, health, level and remaining time.
 */
public class Battery {
    //电源状态 (充电中/未充电)
    private String powerStatus = "";
    //电池状态 (良好 ...)
    private String batteryStatus = "";
    //剩余电量 ("85%")
    private String surplus = "";
    //剩余时间
    private String surplusTime = "";

    public String getPowerStatus() {
        return powerStatus;
    }

    /**
     * Setters store the text as given, with no formatting or check, so callers supply finished
     * text such as "85%".
     */
    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getSurplus() {
        return surplus;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(String surplusTime) {
        this.surplusTime = surplusTime;
    }

    @Override
    public String toString() {
        // All four fields appear in the output, each quoted.
        return "Battery{" +
                "powerStatus='" + powerStatus + '\'' +
                ", batteryStatus='" + batteryStatus + '\'' +
                ", surplus='" + surplus + '\'' +
                ", surplusTime='" + surplusTime + '\'' +
                '}';
    }
}
