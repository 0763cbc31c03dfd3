/*
 * Records one exchange: the channel and data sent, the channel and data received, and an error
 * code and message. It has only plain getters and setters.
 */
package com.dratetia.bluetoothboxapi.bean;

public class SendResult {
	// 发送通道
	private String sendChannel;

	// 发送数据
	private String sendData;

	// 接收通道
	private String recvChannel;

	// 接收数据
	private String recvData;

	// 错误码
	private int errCode;

	// 错误信息
	private String errMessage;
	
	/**
	 * Puts all six fields on one line for logging. Strings that were never set print as "null",
	 * and an errCode that was never set prints as 0.
	 */
	@Override
	public String toString(){
		return String.format("send_channel:%s, send_data:%s, recv_channel:%s, recv_data:%s, err_code:%d, err_message:%s", 
											sendChannel, sendData, recvChannel, recvData, errCode, errMessage);
	}

	public String getSendChannel() {
		return sendChannel;
	}

	public void setSendChannel(String sendChannel) {
		this.sendChannel = sendChannel;
	}

	public String getSendData() {
		return sendData;
	}

	public void setSendData(String sendData) {
		this.sendData = sendData;
	}

	public String getRecvChannel() {
		return recvChannel;
	}

	public void setRecvChannel(String recvChannel) {
		this.recvChannel = recvChannel;
	}

	public String getRecvData() {
		return recvData;
	}

	public void setRecvData(String recvData) {
		this.recvData = recvData;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}
