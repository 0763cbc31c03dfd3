/*
 * Plain holder for a box's name, address, vendor ID, version, battery and serial number, all kept
 * as strings with no parsing or checks.
 */
package etc.dratetia.bluetoothboxapi;

/**
 * 描述：设备信息
 */
public class DeviceInformation {
    /*
	 *  "DevName":蓝牙名称 "DevAddress":mac地址 "VerId":厂商ID "Version":模块版本 "Battery":电量
	 *  "Sn":设备序列号
	 */

    public String DevName;
    public String DevAddress;
    public String VerId;
    public String Version;
    public String Battery;
    public String Sn;

    /**
     * Leaves all six fields null; the fields are public, so callers may set them directly or
     * through the setters, which only assign.
     */
    public DeviceInformation() {

    }

    public String getDevName() {
        return DevName;
    }

    public void setDevName(String devName) {
        DevName = devName;
    }

    public String getDevAddress() {
        return DevAddress;
    }

    public void setDevAddress(String devAddress) {
        DevAddress = devAddress;
    }

    public String getVerId() {
        return VerId;
    }

    public void setVerId(String verId) {
        VerId = verId;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getBattery() {
        return Battery;
    }

    public void setBattery(String battery) {
        Battery = battery;
    }

    public String getSn() {
        return Sn;
    }

    public void setSn(String sn) {
        Sn = sn;
    }

    @Override
    public String toString() {
        // Battery is kept as text, so it prints exactly as it was set.
        return "DeviceInformation{" +
                "DevName='" + DevName + '\'' +
                ", DevAddress='" + DevAddress + '\'' +
                ", VerId='" + VerId + '\'' +
                ", Version='" + Version + '\'' +
                ", Battery='" + Battery + '\'' +
                ", Sn='" + Sn + '\'' +
                '}';
    }
}
