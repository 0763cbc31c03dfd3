/*
 * Runs the blocking connect call off the caller's thread and copies its codes and message into a
 * status object the caller passed in. It then logs that object and counts down the caller's latch,
 * which is the only link back to the caller.
 */
package etc.dratetia.bluetoothboxapi.thread;

import android.util.Log;

import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;

import etc.dratetia.bluetoothboxapi.BluetoothHelper;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.concurrent.CountDownLatch;

public class CGConnectThread extends Thread {

    private ServiceStatus serviceStatus;
    private CountDownLatch countDownLatch;
    BluetoothHelper bluetoothHelper;
    String deviceName;
    String address;

    public CGConnectThread(ServiceStatus serviceStatus, BluetoothHelper bluetoothHelper, String deviceName, String address, CountDownLatch countDownLatch){
        this.bluetoothHelper = bluetoothHelper;
        this.serviceStatus = serviceStatus;
        this.deviceName = deviceName;
        this.address = address;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {
        ServiceStatus result = BluetoothBoxAPI.getInstance().connect(deviceName, address);
        // The result is written into the caller's existing object rather than replacing it,
        // because the caller holds only that reference.
        serviceStatus.setServiceCode(result.getServiceCode());
        serviceStatus.setObuCode(result.getObuCode());
        // ServiceInfo and ObuInfo are not copied, so the shared object keeps whatever values it
        // already had for them.
        serviceStatus.setMessage(result.getMessage());

        Log.i("[COSCOMMAND]", "serviceStatus:"+serviceStatus);
        // Counted down only after connect returns and the result is logged, so a thread awaiting
        // the latch resumes after the caller's status is filled.
        countDownLatch.countDown();
    }
}
