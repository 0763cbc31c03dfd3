/*
 * Holds card details read as hex strings and turns several of them into readable text as they are
 * set, so getters return the converted value rather than the raw input. The code setters parse one
 * hex value and pick a fixed Chinese label, with a catch-all label for codes they do not list.
 * Provider and vehicle number are decoded from hex bytes as GB2312 text. Id, version, dates and
 * balance are kept as given, and nothing ties the setter calls to an order.
 */
package com.dratetia.bluetoothboxapi.bean;

import java.io.UnsupportedEncodingException;

public class CardInfor {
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
	private String balance;
	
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
		// Integer.parseInt with radix 16 throws NumberFormatException on null or non-hex text,
		// which leaves the previous label in place. "16" parses to 0x16 and gets the stored-value
		// label, "17" gets the other label, and any other value gets the unknown label.
		int tmp = Integer.parseInt(cardType, 16);
		
		switch (tmp) {
		case 0x16:
			this.cardType = "储值卡";
			break;
		case 0x17:
			this.cardType = "记账卡";
			break;
		default:
			this.cardType = "未知卡";
			break;
		}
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
		this.provider = hexStr2Str(provider);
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
		// 去掉末尾的 0 填充
		if(vehicleNumber.endsWith("00000000")){
			vehicleNumber=vehicleNumber.substring(0,16);
		}else if(vehicleNumber.endsWith("000000")){
			vehicleNumber=vehicleNumber.substring(0,18);
		}
		this.vehicleNumber = hexStr2Str(vehicleNumber);
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		int tmp = Integer.parseInt(userType, 16);
	
		switch (tmp) {
		case 0x00:
			this.userType = "普通用户";
			break;
		case 0x06:
			this.userType = "工作车卡用户";
			break;
		default:
			this.userType = "未知";
			break;
		}
	}
	public String getPlateColor() {
		return plateColor;
	}
	public void setPlateColor(String plateColor) {
		// Uses the same parse-and-map scheme as the card type. Codes 0 to 5 map to six colour
		// labels, so "03" becomes 白色, and "0A" (10) falls to 未知.
		int tmp = Integer.parseInt(plateColor, 16);
		switch (tmp) {
		case 0x00:
			this.plateColor = "蓝色";
			break;
		case 0x01:
			this.plateColor = "黄色";
			break;
		case 0x02:
			this.plateColor = "黑色";
			break;
		case 0x03:
			this.plateColor = "白色";
			break;
		case 0x04:
			this.plateColor = "渐变绿";
			break;
		case 0x05:
			this.plateColor = "黄绿色";
			break;
		default:
			this.plateColor = "未知";
			break;
		}
	}
	public String getVehicleMode() {
		return vehicleMode;
	}
	public void setVehicleMode(String vehicleMode) {
		// Passenger codes are 0x01 to 0x04 and goods codes are 0x11 to 0x15. For example "12"
		// parses to 18, which is 0x12, and maps to 货二, while "05" maps to 未知.
		int tmp = Integer.parseInt(vehicleMode, 16);
	
		switch (tmp) {
		case 0x01:
			this.vehicleMode = "客一";
			break;
		case 0x02:
			this.vehicleMode = "客二";
			break;
		case 0x03:
			this.vehicleMode = "客三";
			break;
		case 0x04:
			this.vehicleMode = "客四";
			break;
		case 0x11:
			this.vehicleMode = "货一";
			break;
		case 0x12:
			this.vehicleMode = "货二";
			break;
		case 0x13:
			this.vehicleMode = "货三";
			break;
		case 0x14:
			this.vehicleMode = "货四";
			break;
		case 0x15:
			this.vehicleMode = "货五";
			break;
		default:
			this.vehicleMode = "未知";
			break;
		}
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance=balance;
	}
	
	 /**
	  * Turns each pair of characters into one byte by looking both up in a lowercase digit string,
	  * so "b4" becomes 11*16+4 = 180, stored as byte -76. An odd trailing character is dropped by
	  * the length/2 division. If GB2312 is unsupported, the stack trace is printed and "" is
	  * returned.
	  */
	 private static String hexStr2Str(String hexStr)
	    {
	        String str = "0123456789abcdef";
	        char[] hexs = hexStr.toCharArray();
	        byte[] bytes = new byte[hexStr.length() / 2]; 
	        int n;
	        for (int i = 0; i < bytes.length; i++)
	        {
	            n = str.indexOf(hexs[2 * i]) * 16;
	            n += str.indexOf(hexs[2 * i + 1]);
	            bytes[i] = (byte) (n & 0xff);
	        }
	        String result="";
			try {
				result = new String(bytes,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
	    }
	 
	 /**
	  * Pairs characters into bytes exactly as hexStr2Str does, but decodes the bytes as UTF-8.
	  */
	 private static String hexStr2StrUTF8(String hexStr)
	    {
	        String str = "0123456789abcdef";
	        char[] hexs = hexStr.toCharArray();
	        byte[] bytes = new byte[hexStr.length() / 2]; 
	        int n;
	        for (int i = 0; i < bytes.length; i++)
	        {
	            n = str.indexOf(hexs[2 * i]) * 16;
	            n += str.indexOf(hexs[2 * i + 1]);
	            bytes[i] = (byte) (n & 0xff);
	        }
	        String result="";
			try {
				result = new String(bytes,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
	    }
}
