package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.ServiceStatus;

/**
 * Result of AsynMac1Helper.loadCreditGetMac1; serviceInfo holds the MAC1 data.
 */
public interface AsynGetMac1Callback {

    void onResult(ServiceStatus serviceStatus);
}
