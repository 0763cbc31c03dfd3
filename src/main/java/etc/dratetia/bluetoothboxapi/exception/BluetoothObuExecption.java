/*
 * Checked exception that carries only a message, handed to Exception.
 */
package etc.dratetia.bluetoothboxapi.exception;

public class BluetoothObuExecption extends Exception{

    public BluetoothObuExecption(String message) {
        super(message);
    }
}
