/*
 * Receives only a status; service code 0 means the credit was written.
 */
package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.ServiceStatus;

/**
 * Result of AsynWriteCardHelper.loadCreditWriteCard.
 */
public interface AsynWriteCardCallback {

    void onResult(ServiceStatus serviceStatus);
}
