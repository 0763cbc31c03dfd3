/*
 * Checked exception that carries only a message, for a failed Bluetooth operation.
 */
package com.dratetia.bluetoothboxapi.excepetion;

public class BluetoothFailedExecption extends Exception {
    public BluetoothFailedExecption(String message) {
        super(message);
    }
}
