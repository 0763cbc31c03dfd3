package etc.dratetia.bluetoothboxapi.callback;

/**
 * Scan callbacks. The return value of onScan decides whether scanning continues.
 */
public interface BluetoothScanCallback {

    /**
     * 扫描到OBU时的回调
     * @param serialNumber OBU的外观序列号
     * @return true，继续扫描；false，停止扫描
     */
    boolean onScan(String serialNumber);

    /**
     * 扫描超时后的回调
     */
    void onTimeout();

    void onError(String message);
}
