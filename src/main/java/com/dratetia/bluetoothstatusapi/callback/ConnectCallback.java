package com.dratetia.bluetoothstatusapi.callback;

/**
 * Events of the link to the box.
 */
public interface ConnectCallback {

    void onConnect();

    void onDisconnect();

    /**
     * The connect did not finish in time.
     */
    void onTimeout();

    void onError(String errMessage);
}
