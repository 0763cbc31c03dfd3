/*
 * Mutable holder for a service call's outcome: a service code and its text, an OBU code and its
 * text, and a message. Setters fill it field by field, and toString puts all five on one line.
 */
package etc.dratetia.bluetoothboxapi;

public class ServiceStatus {

    private int ServiceCode;
    private String ServiceInfo;
    private int ObuCode;
    private String ObuInfo;
    private String Message;

    public int getServiceCode() {
        return ServiceCode;
    }

    public void setServiceCode(int serviceCode) {
        ServiceCode = serviceCode;
    }

    public String getServiceInfo() {
        return ServiceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        ServiceInfo = serviceInfo;
    }

    public int getObuCode() {
        return ObuCode;
    }

    public void setObuCode(int obuCode) {
        ObuCode = obuCode;
    }

    public String getObuInfo() {
        return ObuInfo;
    }

    public void setObuInfo(String obuInfo) {
        ObuInfo = obuInfo;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        // Unset codes print as 0 through %d, and a null string prints as "null".
        return String.format("ServiceCode:%d, ServiceInfo:%s, ObuCode:%d, ObuInfo:%s, Message:%s",ServiceCode, ServiceInfo, ObuCode, ObuInfo, Message);
    }
}
