/*
 * Reads a card balance as a four-byte int from hex characters 6 to 14 of the reply, without
 * checking any status word.
 */
package com.dratetia.bluetoothboxapi.cmdparsor;

import com.dratetia.bluetoothboxapi.utils.Utils;

public class CmdParsorCardBalance {
	private int balance;
	private CmdParsorCardBalance(){}
	public int getBalance() {
		return balance;
	}

	public static CmdParsorCardBalance parse(String data){
		CmdParsorCardBalance result = new CmdParsorCardBalance();
		String balanceHex = data.substring(6, 14);
		result.balance = Utils.stringToInt(balanceHex);
		
		return result;
	}
}
