/*
 * Callback contract the box API uses to report disconnect, connect and messages the box sends on
 * its own.
 */
package etc.dratetia.bluetoothboxapi;

public interface BluetoothGloableReceiver {
    /**
     * 蓝牙已断开
     */
    void onDisconnect();

    /**
     * 蓝牙已连接
     */
    void onConnect();

    /**
     * 接收到蓝牙盒子主动发送过来的消息
     */
    void onRecv(byte[] message);
}
