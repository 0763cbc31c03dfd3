/*
 * Extracts a four-byte TAC from hex characters 6 to 14 of a reply whose last four characters are
 * 9000, and otherwise throws CommandParsorException with a status message.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;

public class CmdParsorTac {
	private String tac;
	public static CmdParsorTac parsor(String data) throws CommandParsorException{
	
		if(data == null)
			throw new CommandParsorException("蓝牙数据空");
		CmdParsorTac result = new CmdParsorTac();
		
		// Null input is rejected above, but a string shorter than four characters still throws
		// StringIndexOutOfBoundsException here; lowercasing lets codes such as 6d00 match.
		String responseCode = data.substring(data.length() - 4, data.length()).toLowerCase();
		if(responseCode.equals("9000")){
			result.tac = data.substring(6, 14);
		}else
		{
			throw new CommandParsorException(CmdParsorTac.getCodeMessage(responseCode));
		}
		
		return result;
	}
	
	public String getTac(){
		return tac;
	}
	private static String getCodeMessage(String errorCode)
	{
		String result = "未知错误";
		
		if(errorCode.equals("9000")) result = "执行成功";
		else if(errorCode.equals("6581")) result = "内存错误";
		else if(errorCode.equals("6700")) result = "长度错误";
		else if(errorCode.equals("6901")) result = "命令不接受";
		else if(errorCode.equals("6985")) result = "使用条件不满足";
		else if(errorCode.equals("6d00")) result = "INS不支持或错误";
		else if(errorCode.equals("6e00")) result = "CLA不支持或错误";
		else if(errorCode.equals("9302")) result = "MAC无效";
		
		return result;
	}
}
