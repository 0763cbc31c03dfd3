/*
 * Contract for one step of the box workflow: run starts the step, and the StateCallback later
 * reports its data, an error or a disconnect.
 */
package com.dratetia.bluetoothboxapi.state;

/**
 * 蓝牙盒子操作状态,设计模式-状态机模式
 */
public interface BluetoothBoxState {

    /**
     * 执行本状态的操作
     */
    boolean run();

    /**
     * 状态回调类
     */
    interface StateCallback {

        void complete(Object data);

        void onError(int errCode, String message);

        void onDisconnect();
    }
}
