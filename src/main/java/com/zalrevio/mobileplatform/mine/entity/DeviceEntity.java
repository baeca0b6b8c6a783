/*
 * Holds one row of the login-device list: a device's id, name and OS version, plus a row type. It
 * is a plain bean with a getter and a setter per field and no checks, so a null string stays null.
 */
package com.zalrevio.mobileplatform.mine.entity;

/**
 * 登录设备。type 为 DeviceManageAdapter.ItemType 的值（设备行或说明行）
 */
public class DeviceEntity {

    private String deviceId;
    private String deviceName;
    private String osVerison;
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVerison() {
        return osVerison;
    }

    public void setOsVerison(String osVerison) {
        this.osVerison = osVerison;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
