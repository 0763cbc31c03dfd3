package com.dratetia.bluetoothstatusapi.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Devices found by an LE scan, one call each, until a connect starts or the scan times out.
 */
public interface ScanCallback {

    void onScan(BluetoothDevice device);

    void onScanTimeout();
}
