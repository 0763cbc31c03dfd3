/*
 * Turns a hex reply holding one consume record into a CardConsumeRecord. parse drops a 6-character
 * prefix, lowercases the rest and takes its last four characters as the status word. Anything but
 * 9000 becomes a CommandParsorException with text from getCodeMessage; 9000 leads to fixed-offset
 * slicing into the record, which callers read through getCardConsumeRecord.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.bluetoothboxapi.utils.Utils;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardConsumeRecord;

public class CmdParsor0019File {
	private CardConsumeRecord cardConsumeRecord;

	/**
	 * Each field is stored as its raw hex slice. realData needs at least 82 characters (data at
	 * least 88), because reserve2 runs from offset 78 up to the status word; a shorter string
	 * throws StringIndexOutOfBoundsException rather than CommandParsorException.
	 */
	public static CmdParsor0019File parse(String data) throws CommandParsorException {
		CmdParsor0019File result = new CmdParsor0019File();
		// Lowercasing lets the status check and getCodeMessage match codes such as 6a82 whatever
		// case the device sends.
		String realData = data.substring(6, data.length()).toLowerCase();
		String rCode = realData.substring(realData.length() - 4,
				realData.length());

		if (!rCode.equals("9000")) {
			throw new CommandParsorException("获取消费记录失败:"
					+ CmdParsor0019File.getCodeMessage(rCode));
		} else {
			result.cardConsumeRecord = new CardConsumeRecord();
			result.cardConsumeRecord.setApplicationId(realData.substring(0, 2));

			String tmp = realData.substring(2, 4);
			// The parsed value is discarded, so the call only makes a non-hex field throw
			// NumberFormatException before the raw string is stored.
			Integer.valueOf(tmp, 16).intValue();
			result.cardConsumeRecord.setRecordLength(tmp);

			tmp = realData.substring(4, 6);
			Integer.valueOf(tmp, 16).intValue();
			result.cardConsumeRecord.setApplicationLockFlag(tmp);
			tmp = realData.substring(6, 10);
			Utils.stringToShort(tmp);
			result.cardConsumeRecord.setTollRoadNetworkId(tmp);

			tmp = realData.substring(10, 14);
			Utils.stringToShort(tmp);
			result.cardConsumeRecord.setTollStationId(tmp);

			tmp = realData.substring(14, 16);
			Integer.valueOf(tmp, 16).intValue();
			result.cardConsumeRecord.setTollLaneId(tmp);

			tmp = realData.substring(16, 24);
			// Eight hex characters (four bytes) of time; only the converted int is logged, while
			// the record keeps the hex text.
			int unixTime = Utils.stringToInt(tmp);
			LogHelper.LogE("0019file", "unix time  "+unixTime+", string:"+tmp);
			result.cardConsumeRecord.setTimeUnix(tmp);

			tmp = realData.substring(24, 26);
			result.cardConsumeRecord.setVehicleModel(tmp);

			tmp = realData.substring(26, 28);
			result.cardConsumeRecord.setPassStatus(tmp);

			result.cardConsumeRecord.setReserve1(realData.substring(28, 46));

			result.cardConsumeRecord.setStaffNo(realData.substring(46, 52));

			tmp = realData.substring(52, 54);
			Integer.valueOf(tmp, 16).intValue();
			result.cardConsumeRecord.setMtcSequenceNo(tmp);
			tmp = realData.substring(54, 78);

			result.cardConsumeRecord.setVehicleNumber(tmp);
			// Everything between offset 78 and the status word goes to reserve2, so a longer
			// record only lengthens this field.
			result.cardConsumeRecord.setReserve2(realData.substring(78,
					realData.length() - 4));

			return result;
		}
	}

	public CardConsumeRecord getCardConsumeRecord() {
		return cardConsumeRecord;
	}

	private static String getCodeMessage(String code) {
		String result = "未知错误";
		if (code.equals("9000")) {
			result = "读取记录成功";
		} else if (code.equals("6400")) {
			result = "标志状态位没变";
		} else if (code.equals("6700")) {
			result = "长度错误/Lc域不存在";
		} else if (code.equals("6981")) {
			result = "命令与文件结构不相容";
		} else if (code.equals("6a81")) {
			result = "不支持此功能";
		} else if (code.equals("6a82")) {
			result = "未找到文件";
		} else if (code.equals("6a83")) {
			result = "未找到记录";
		} else if (code.equals("6a86")) {
			result = "P1和P2错误";
		} else if (code.equals("6d00")) {
			result = "INS不支持或错误";
		} else if (code.equals("6e00")) {
			result = "CLA不支持或错误";
		}
		return result;
	}

	private static String getPassStatus(String status) {
		// The code is read as hex, so 0a is 10, matches no case and gives the unknown label; a
		// non-hex string throws NumberFormatException.
		int i = Integer.valueOf(status, 16).intValue();
		String result;
		switch (i) {
		case 0:
			result = "保留";
			break;
		case 1:
			result = "封闭式MTC入口发出";
			break;
		case 2:
			result = "封闭式MTC出口";
			break;
		case 3:
			result = "封闭式ETC入口发出";
			break;
		case 4:
			result = "封闭式ETC出口";
			break;
		case 5:
			result = "MTC开放式";
			break;
		case 6:
			result = "ETC开放式";
			break;
		case 7:
			result = "手持入口发出";
			break;
		case 8:
			result = "便携式入口发出";
			break;
		case 9:
			result = "无人值守放口发出";
			break;
		default:
			result = "未知";
		}

		return result;
	}

	public static String getVehicleMode(String vehicleMode) {
		// Cases use the decimal value of the hex code: 11 is 17 and gives freight class one, while
		// 01 to 04 give passenger classes one to four.
		int mode = Integer.valueOf(vehicleMode, 16).intValue();
		String result;
		switch (mode) {
		case 1:
			result = "客一";
			break;
		case 2:
			result = "客二";
			break;
		case 3:
			result = "客三";
			break;
		case 4:
			result = "客四";
			break;
		case 17:
			result = "货一";
			break;
		case 18:
			result = "货二";
			break;
		case 19:
			result = "货三";
			break;
		case 20:
			result = "货四";
			break;
		case 21:
			result = "货五";
			break;
		default:
			result = "未知车型";
		}

		return result;
	}
}
