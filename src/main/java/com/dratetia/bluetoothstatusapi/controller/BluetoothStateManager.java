/*
 * Creates, with the class, the single BluetoothState and one daemon worker thread named
 * bluetooth-box. The state runs its link events and timers on that worker, and every caller of
 * instance() shares both.
 */
package com.dratetia.bluetoothstatusapi.controller;

import com.dratetia.bluetoothstatusapi.state.BluetoothState;
import com.dratetia.newbluetoothapi.Receiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the link's state and the worker thread its events and timeouts run on.
 */
public class BluetoothStateManager {
    private static final BluetoothStateManager instance = new BluetoothStateManager();

    public static BluetoothStateManager instance() {
        return instance;
    }

    private final BluetoothState mBluetoothState;

    private BluetoothStateManager() {
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "bluetooth-box");
                // As a daemon, the worker does not keep the JVM running.
                thread.setDaemon(true);
                return thread;
            }
        });
        // The state schedules its timeouts on this worker and posts link events to it.
        mBluetoothState = new BluetoothState(worker);
    }

    /**
     * Hears every message from the box first.
     */
    public void setGloableReceiver(Receiver receiver) {
        mBluetoothState.setGloableReceiver(receiver);
    }

    public BluetoothState getmBluetoothState() {
        return mBluetoothState;
    }
}
