/*
 * Holds one 0019 record as fourteen strings, filled through setters and read back through getters.
 * Nothing here parses, checks or converts a value, so each field keeps whatever text its setter
 * received, or null if never set.
 */
package etc.dratetia.bluetoothboxapi;

/**
 * One record of the card's 0019 file, each field as the card's hex text.
 */
public class CardConsumeRecord {
    private String applicationId;
    private String recordLength;
    private String applicationLockFlag;
    private String tollRoadNetworkId;
    private String tollStationId;
    /**
     * AsynCardTest expects this as two hex digits; for example, the first record read back carries
     * 01.
     */
    private String tollLaneId;
    /**
     * Kept as hex text like every other field here; nothing converts it into a number or a date.
     */
    private String timeUnix;
    private String vehicleModel;
    private String passStatus;
    private String reserve1;
    private String staffNo;
    private String mtcSequenceNo;
    /**
     * Stays hex text here, unlike CardOwner, whose name and licence number are decoded.
     */
    private String vehicleNumber;
    private String reserve2;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(String recordLength) {
        this.recordLength = recordLength;
    }

    public String getApplicationLockFlag() {
        return applicationLockFlag;
    }

    public void setApplicationLockFlag(String applicationLockFlag) {
        this.applicationLockFlag = applicationLockFlag;
    }

    public String getTollRoadNetworkId() {
        return tollRoadNetworkId;
    }

    public void setTollRoadNetworkId(String tollRoadNetworkId) {
        this.tollRoadNetworkId = tollRoadNetworkId;
    }

    public String getTollStationId() {
        return tollStationId;
    }

    public void setTollStationId(String tollStationId) {
        this.tollStationId = tollStationId;
    }

    public String getTollLaneId() {
        return tollLaneId;
    }

    public void setTollLaneId(String tollLaneId) {
        this.tollLaneId = tollLaneId;
    }

    public String getTimeUnix() {
        return timeUnix;
    }

    public void setTimeUnix(String timeUnix) {
        this.timeUnix = timeUnix;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getPassStatus() {
        return passStatus;
    }

    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getMtcSequenceNo() {
        return mtcSequenceNo;
    }

    public void setMtcSequenceNo(String mtcSequenceNo) {
        this.mtcSequenceNo = mtcSequenceNo;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
