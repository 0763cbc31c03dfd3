/*
 * Receives the status and the 0018 records read, which AsynCardTest gets back in the order they
 * were added.
 */
package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.CardTransactionRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.List;

/**
 * Result of AsynTransctionRecordHelper.readCardTransactionRecord.
 */
public interface AsynTransResordCallback {

    void onTranscationResult(ServiceStatus serviceStatus, List<CardTransactionRecord> records);
}
