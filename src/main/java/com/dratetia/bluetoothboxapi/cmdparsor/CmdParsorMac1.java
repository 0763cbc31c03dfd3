/*
 * Parses a hex reply carrying a MAC1 value into six string fields. parsor logs the input and, when
 * it ends in 9000, skips a 12-character prefix and slices fixed offsets into balance, serial, key
 * version, algorithm identifier, card random and MAC1. Any other ending throws
 * BluetoothFailedExecption carrying getCodeMessage's text for the last four characters, and
 * callers read the fields through the getters.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.excepetion.BluetoothFailedExecption;
import com.dratetia.common_.log.LogHelper;

public class CmdParsorMac1 {

	private String balance;
	private String serial;
	private String keyVersion;
	private String algIdentification;
	private String icRandom;
	private String mac1;

	/**
	 * Fields end at offset 32 of the slice after the prefix, so the slice needs at least 32
	 * characters and the status word after the fields is not stored.
	 */
	public static CmdParsorMac1 parsor(String data)
			throws BluetoothFailedExecption {
		CmdParsorMac1 result = new CmdParsorMac1();

		LogHelper.LogW("CmdParsorMac1", "解析mac1数据 :" + data);
		if (data.endsWith("9000")) {
			String mac1Data = data.substring(12, data.length());
			String tmp = mac1Data.substring(0, 8);
			// Balance is turned from hex into a decimal string, for example 000003e8 becomes 1000;
			// a value above 7fffffff throws NumberFormatException.
			result.setBalance(Integer.parseInt(tmp, 16) + "");
			tmp = mac1Data.substring(8, 12);
			result.setSerial(tmp);
			tmp = mac1Data.substring(12, 14);
			result.setKeyVersion(tmp);
			tmp = mac1Data.substring(14, 16);
			result.setAlgIdentification(tmp);

			tmp = mac1Data.substring(16, 24);
			result.setIcRandom(tmp);
			tmp = mac1Data.substring(24, 32);
			result.setMac1(tmp);

		} else {
			String statusCode = data.substring(data.length() - 4, data.length());
			throw new BluetoothFailedExecption(CmdParsorMac1.getCodeMessage(statusCode));
		}
		return result;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getKeyVersion() {
		return keyVersion;
	}

	public void setKeyVersion(String keyVersion) {
		this.keyVersion = keyVersion;
	}

	public String getAlgIdentification() {
		return algIdentification;
	}

	public void setAlgIdentification(String algIdentification) {
		this.algIdentification = algIdentification;
	}

	public String getIcRandom() {
		return icRandom;
	}

	public void setIcRandom(String icRandom) {
		this.icRandom = icRandom;
	}

	public String getMac1() {
		return mac1;
	}

	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}

	/**
	 * Codes are compared exactly as passed, with no lowercasing, and any unlisted code yields the
	 * generic message.
	 */
	public static String getCodeMessage(String errorCode) {
		String result = "未知错误";

		if (errorCode.equals("9000"))
			result = "执行成功";
		else if (errorCode.equals("6581"))
			result = "内存错误";
		else if (errorCode.equals("6700"))
			result = "长度错误";
		else if (errorCode.equals("6985"))
			result = "使用条件不满足";
		else if (errorCode.equals("6a86"))
			result = "P1和P2参数不正确";
		else if (errorCode.equals("6a81"))
			result = "功能不支持";
		else if (errorCode.equals("6d00"))
			result = "INS不支持或错误";
		else if (errorCode.equals("6e00"))
			result = "CLA不支持或错误";
		else if (errorCode.equals("9403"))
			result = "密钥索引不支持";
		return result;
	}
}
