/*
 * Receives the status and the card details; a failed read gives service code -1.
 */
package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

/**
 * Result of AsynCardInfoHelper.getCardInformation.
 */
public interface AsynGetCardInfoCallback {

    void onResult(ServiceStatus serviceStatus, CardInformation cardInformation);
}
