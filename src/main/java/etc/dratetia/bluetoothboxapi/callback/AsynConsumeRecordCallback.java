/*
 * Receives the status and the records read: three of four when three are asked for, all four when
 * six are.
 */
package etc.dratetia.bluetoothboxapi.callback;

import etc.dratetia.bluetoothboxapi.CardConsumeRecord;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.List;

/**
 * Result of AsynConsumeRecordHelper.readCardConsumeRecord.
 */
public interface AsynConsumeRecordCallback {

    void onResult(ServiceStatus serviceStatus, List<CardConsumeRecord> records);
}
