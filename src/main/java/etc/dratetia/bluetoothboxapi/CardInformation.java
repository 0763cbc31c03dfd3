/*
 * Holds one card's identity, vehicle, owner and balance data and carries it between Android
 * components as a Parcelable. Fields are filled through setters; all are strings except balance
 * and cardStatus, which are ints. writeToParcel and the Parcel constructor must write and read the
 * seventeen fields in exactly the same order and with the same types, since Parcel data carries no
 * field names, and CREATOR is what rebuilds an instance from that stream.
 */
package etc.dratetia.bluetoothboxapi;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInformation implements Parcelable {

    /*
     * "CardType":卡片类型(标识卡或ic卡) "CardVersion":卡版本 “Provider"：运营商标识（8B）
     * "SignedDate":发行日期 "ExpiredDate":失效日期 "VehicleNumber":车牌号 "UserType":用户类型
     * "PlateColor":车牌颜色 "VehicleMode":车辆模式 "Balance":ic卡余额 "CardStatus":卡状态（ic卡）
     * "OwnerId":主体ID "OwnerName":名称 "OwnerLicenseNumber":证件号码
     * "OwnerLicenseType":证件类型 "StaffId":用户编号
     */


    private String cardId;
    private String cardType;
    private String cardVersion;
    private String provider;
    private String signedDate;
    private String expiredDate;
    private String vehicleNumber;
    private String userType;
    private String plateColor;
    private String vehicleMode;
    /**
     * Defaults to 0; setBalance is the only setter that parses, taking a decimal string.
     */
    private int balance;
    /**
     * Defaults to 0 and, unlike balance, is set as an int directly.
     */
    private int cardStatus;
    private String ownerId;
    private String ownerName;
    private String ownerLicenseNumber;
    private String ownerLicenseType;
    private String staffId;

    /**
     * Leaves every field null or 0; callers fill it through the setters.
     */
    public CardInformation() {

    }


    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getVehicleMode() {
        return vehicleMode;
    }

    public void setVehicleMode(String vehicleMode) {
        this.vehicleMode = vehicleMode;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * A null string leaves the current balance as is; "150" stores 150, while a non-numeric one
     * such as "12.5" or "" throws NumberFormatException from Integer.valueOf.
     */
    public void setBalance(String balance) {
        if (balance != null) this.balance = Integer.valueOf(balance);
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }

    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings, two ints (balance, cardStatus), then five strings; Parcel.writeString
        // accepts null, so unset fields survive the round trip as null.
        dest.writeString(this.cardId);
        dest.writeString(this.cardType);
        dest.writeString(this.cardVersion);
        dest.writeString(this.provider);
        dest.writeString(this.signedDate);
        dest.writeString(this.expiredDate);
        dest.writeString(this.vehicleNumber);
        dest.writeString(this.userType);
        dest.writeString(this.plateColor);
        dest.writeString(this.vehicleMode);
        dest.writeInt(this.balance);
        dest.writeInt(this.cardStatus);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerLicenseNumber);
        dest.writeString(this.ownerLicenseType);
        dest.writeString(this.staffId);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; adding a field means changing
     * both in step, or every later field shifts.
     */
    protected CardInformation(Parcel in) {
        this.cardId = in.readString();
        this.cardType = in.readString();
        this.cardVersion = in.readString();
        this.provider = in.readString();
        this.signedDate = in.readString();
        this.expiredDate = in.readString();
        this.vehicleNumber = in.readString();
        this.userType = in.readString();
        this.plateColor = in.readString();
        this.vehicleMode = in.readString();
        this.balance = in.readInt();
        this.cardStatus = in.readInt();
        this.ownerId = in.readString();
        this.ownerName = in.readString();
        this.ownerLicenseNumber = in.readString();
        this.ownerLicenseType = in.readString();
        this.staffId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild CardInformation objects;
     * newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<CardInformation> CREATOR = new Parcelable.Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel source) {
            return new CardInformation(source);
        }

        @Override
        public CardInformation[] newArray(int size) {
            return new CardInformation[size];
        }
    };

    /**
     * Lists all seventeen fields, strings in single quotes, so an unset one prints as 'null'.
     */
    @Override
    public String toString() {
        return "CardInformation{" +
                "cardId='" + cardId + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardVersion='" + cardVersion + '\'' +
                ", provider='" + provider + '\'' +
                ", signedDate='" + signedDate + '\'' +
                ", expiredDate='" + expiredDate + '\'' +
                ", vehicleNumber='" + vehicleNumber + '\'' +
                ", userType='" + userType + '\'' +
                ", plateColor='" + plateColor + '\'' +
                ", vehicleMode='" + vehicleMode + '\'' +
                ", balance=" + balance +
                ", cardStatus=" + cardStatus +
                ", ownerId='" + ownerId + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", ownerLicenseNumber='" + ownerLicenseNumber + '\'' +
                ", ownerLicenseType='" + ownerLicenseType + '\'' +
                ", staffId='" + staffId + '\'' +
                '}';
    }
}
