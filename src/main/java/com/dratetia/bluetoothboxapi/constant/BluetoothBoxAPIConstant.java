/*
 * Integer error codes for the Bluetooth box API, numbered consecutively from 0x1001 so that each
 * failure kind has its own distinct value.
 */
package com.dratetia.bluetoothboxapi.constant;

public class BluetoothBoxAPIConstant {

    /**
     * 同步连接蓝牙盒子超时
     */
    public final static int CONNECT_BLUETOOTH_TIMEOUT = 0x1001;

    /**
     * 同步连接蓝牙盒子故障
     */
    public final static int CONNECT_BLUETOOTH_ERROR = 0x1002;

    /**
     * 发送指令超时
     */
    public final static int SEND_DATA_TIMEOUT = 0x1003;

    public final static int BLUETOOTH_DISCONNECT = 0x1004;

    public final static int CHENGE_HIGHT_SPEED_MODE_FAILED = 0x1005;

    public final static int PARSOR_COMMAND_ERROR = 0x1006;

    public final static int  WRITE_CARD_ERROR = 0x1007;
}
