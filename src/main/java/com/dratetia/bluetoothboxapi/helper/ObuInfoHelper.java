/*
 * Holds one shared DeviceInformation and fills it with fixed battery, version-id and version text;
 * no command is sent to the box. Both getters create the object on first use, and
 * setDeviceInformation can replace it, so every caller shares one mutable instance.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;

import etc.dratetia.bluetoothboxapi.DeviceInformation;

/**
 * 采集OBU相关信息
 */

public class ObuInfoHelper {
    private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();
    private static ObuInfoHelper instance;

    public static ObuInfoHelper getInstance() {
        if (instance == null) {
            instance = new ObuInfoHelper();
        }
        return instance;
    }

    private static final String TAG = "ObuInfoHelper";
    private DeviceInformation deviceInformation;


    /**
     * Private, so instances come only from getInstance.
     */
    private ObuInfoHelper() {

    }

    public DeviceInformation getDeviceInformation() {
        if (deviceInformation == null) {
            deviceInformation = new DeviceInformation();
        }
        return deviceInformation;
    }

    public void setDeviceInformation(DeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    /**
     * Overwrites three fields on whatever object is held, including one supplied through
     * setDeviceInformation.
     */
    public synchronized DeviceInformation getObuInformation() {
        if (deviceInformation == null) {
            deviceInformation = new DeviceInformation();
        }
        deviceInformation.Battery = "电量充足";
        deviceInformation.VerId = "1001";
        deviceInformation.Version = "V1.0.01";
        return deviceInformation;
    }

}
