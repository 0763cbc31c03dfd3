/*
 * Receives the reply and its length, or -2 when none came.
 */
package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.TransCommandResult;

/**
 * Result of AsynBluetoothBoxAPI.transCommand.
 */
public interface AsynTransCommandCallback {

    void onResult(TransCommandResult result);
}
