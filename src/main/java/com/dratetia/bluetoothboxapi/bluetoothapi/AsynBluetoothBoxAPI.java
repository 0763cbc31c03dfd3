/*
 * Wraps the shared BluetoothStateManager so callers can scan for a device by name suffix, connect,
 * disconnect and send hex commands, with results reported through callbacks. init should come
 * first, since it stores the app-wide BluetoothGloableReceiver that gloableReceiver and
 * connectCallback forward data and link changes to. connect saves its AsynBluetoothBoxCallback in
 * a field, and the shared connectCallback, also passed by sendCmd and transCommand, reports
 * connection results to that saved callback. The five send tuning fields are read at each send, so
 * their setters affect only later calls.
 */
package com.dratetia.bluetoothboxapi.bluetoothapi;

import android.bluetooth.BluetoothDevice;

import com.dratetia.bluetoothboxapi.cmdcontroller.CmdController;
import com.dratetia.bluetoothboxapi.constant.BluetoothBoxAPIConstant;
import com.dratetia.bluetoothstatusapi.callback.ConnectCallback;
import com.dratetia.bluetoothstatusapi.callback.ScanCallback;
import com.dratetia.bluetoothstatusapi.controller.BluetoothStateManager;
import com.dratetia.common_.log.LogHelper;
import com.dratetia.common_.util.Utils;
import com.dratetia.newbluetoothapi.BluetoothObuHandler;
import com.dratetia.newbluetoothapi.Receiver;

import etc.dratetia.bluetoothboxapi.BluetoothGloableReceiver;
import etc.dratetia.bluetoothboxapi.TransCommandResult;
import etc.dratetia.bluetoothboxapi.callback.AsynTransCommandCallback;

import java.util.Arrays;

public class AsynBluetoothBoxAPI {

	private static AsynBluetoothBoxAPI instance;
	
	/**
	 * Creates one shared instance lazily on the first call, and later calls return that same
	 * object.
	 */
	public static AsynBluetoothBoxAPI getInstance(){
		if(instance == null){
			instance = new AsynBluetoothBoxAPI();
		}
		return instance;
	}
	
	private final String TAG = "AsynBluetoothBoxAPI";
	private BluetoothGloableReceiver gloableCallback;
	
	private AsynBluetoothBoxCallback callback;
	
	/**
	 * These defaults are passed unchanged to every send: delay 10, 3 retries, 3 frame retries,
	 * overall timeout 2000 and frame timeout 400, in whatever units send uses.
	 */
	private int delay = 10, reCount = 3, frameReCount = 3, timeoutTime = 2000, frameTimeout = 400;

	public void init(BluetoothGloableReceiver callback){
		this.gloableCallback = callback;
		BluetoothStateManager.instance().setGloableReceiver(gloableReceiver);
	}

	public boolean connect(final String obuName, final AsynBluetoothBoxCallback callback) {
		// When Bluetooth is off, this returns false and reports CONNECT_BLUETOOTH_ERROR without
		// saving the callback. A true result only means the scan started; the connection outcome
		// arrives later through connectCallback.
		if(!BluetoothObuHandler.getInstance().isBluetoothOpen()) {
			if(callback != null){
				callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "蓝牙开关未打开");
			}
			return false;
		}
		this.callback = callback;
		
		// Registers gloableReceiver again so a connection made without init still has it in place.
		// Forwarding stays off until gloableCallback is set.
		BluetoothStateManager.instance().setGloableReceiver(gloableReceiver);

		try {
			// 扫描蓝牙设备，名称以 obuName 结尾的设备将被连接
			BluetoothStateManager.instance().getmBluetoothState().startScan(30 * 1000, new ScanCallback() {
				
				@Override
				public void onScan(BluetoothDevice device) {
					// The null check skips devices reported without a name. Any device whose name
					// ends with obuName triggers a connect with a 5 * 1000 timeout, and the result
					// goes to connectCallback.
					if (device.getName() != null && device.getName().endsWith(obuName)) {
						try {
							// 连接蓝牙
							BluetoothStateManager.instance().getmBluetoothState().connect(device, 5 * 1000, connectCallback);
							
						} catch (Exception e) {
							if(callback != null){
								callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "连接蓝牙失败:" + e.getMessage());
							}
						}
					}
				}
			
				@Override
				public void onScanTimeout() {
					if(callback != null){
						callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, "连接蓝牙超时");
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Uses its own ConnectCallback rather than connectCallback. As a result, the callback passed
	 * here, not the one saved by connect, receives onDisconnect and the timeout or error reports,
	 * and gloableCallback is also told of the disconnect.
	 */
	public boolean disconnect(final AsynBluetoothBoxCallback callback) {

		try {
			// 断开蓝牙连接
			BluetoothStateManager.instance().getmBluetoothState().disconnect(new ConnectCallback() {
				
				@Override
				public void onDisconnect() {
					if(gloableCallback != null){
						gloableCallback.onDisconnect();
					}
					if(callback != null){
						callback.onDisconnect();
					}
				}
				
				@Override
				public void onConnect() {
					
				}

				@Override
				public void onTimeout() {
					if(callback != null){
						callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, "断开蓝牙超时");
					}
				}

				@Override
				public void onError(String errMessage) {
					if(callback != null){
						callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "断开蓝牙失败:" + errMessage);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * channel and command are hex strings joined into one frame, so channel "01" and command
	 * "A0B1" become the bytes 01 A0 B1. The callback given here is used only by this call's
	 * Receiver. Link errors during the send go to connectCallback, and so to the callback saved by
	 * connect.
	 */
	public boolean sendCmd(String channel, String command, final AsynBluetoothBoxCallback callback) {
		String data = channel + command;
		// 注册指令回复需要的接收者，当该指令得到回复时会被处理
		Receiver receiver = new Receiver() {

			@Override
			public boolean onSendTimeout(byte[] data) {
				if(callback != null){
					callback.onError(BluetoothBoxAPIConstant.SEND_DATA_TIMEOUT, Utils.bytesToHexString(data));
				}
				return true;
			}

			@Override
			public boolean onRecv(String channel, byte[] data) {
				LogHelper.LogD(TAG, "接收到数据   channel:" + channel + ", data:" + Utils.bytesToHexString(data));
				if(callback != null){
					callback.onRecv(channel, Utils.bytesToHexString(data));
				}
				return true;
			}
		};

		try {
			BluetoothStateManager.instance().getmBluetoothState().send(Utils.hexStringTobytes(data), delay, reCount, frameReCount, timeoutTime, frameTimeout, receiver, connectCallback);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
        return true;
	}
	
	

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setReCount(int reCount) {
		this.reCount = reCount;
	}

	public void setFrameReCount(int frameReCount) {
		this.frameReCount = frameReCount;
	}

	public void setTimeoutTime(int timeoutTime) {
		this.timeoutTime = timeoutTime;
	}

	public void setFrameTimeout(int frameTimeout) {
		this.frameTimeout = frameTimeout;
	}

	/**
	 * 透传接口
	 * @param reqData
	 * @param reqDataLen
	 * @param callback
	 * @return
	 */
	public boolean transCommand(byte[] reqData, int reqDataLen,final AsynTransCommandCallback callback){
		try {
			// Rejects a null array or a reqDataLen larger than the array. Only the first reqDataLen
			// bytes of reqData are sent.
			if(reqData != null && reqData.length>= reqDataLen){
				BluetoothStateManager.instance().getmBluetoothState().send(Arrays.copyOf(reqData, reqDataLen), delay, reCount, frameReCount, timeoutTime, frameTimeout, new Receiver() {
					
					@Override
					public boolean onSendTimeout(byte[] data) {
						LogHelper.LogW(TAG, "接收指令超时:" + Utils.bytesToHexString(data));
						TransCommandResult res = new TransCommandResult();
						// A resResult of -2 marks a timeout, while a reply stores its positive
						// length there instead.
						res.setResResult(-2);
						
						if(callback != null){
							callback.onResult(res);
						}
						return true;
					}
										
					@Override
					public boolean onRecv(String channel, byte[] data) {
						TransCommandResult res = new TransCommandResult();
						
						LogHelper.LogD(TAG, "接收指令:" + Utils.bytesToHexString(data));
						
						// The channel is put back in front of the payload. For example, a one-byte
						// channel "C1" with 3 data bytes gives a 4-byte reply and a resResult of
						// 4.
						String replyHex = channel + Utils.bytesToHexString(data);
						byte[] reply = Utils.hexStringTobytes(replyHex);
						res.setResData(reply);
						res.setResDataLen(reply.length);
						
						res.setResResult(reply.length);
						
						if(callback != null){
							callback.onResult(res);
						}
						return true;
					}
				}, connectCallback);
				return true;
			}else{
				LogHelper.LogD(TAG, "发送指令失败: 指令为空或请求长度大于数据长度");
				return false;
			}
			
		} catch (Exception e) {
			LogHelper.LogW(TAG, "发送指令失败:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	/**
	 * This interface must be implemented by that want to receive data
	 * and callback.
	 * 
	 */
	public interface AsynBluetoothBoxCallback {

		/**
		 * 接收消息
		 * @param channel
		 * @param data
		 */
		void onRecv(String channel, String data);
		
		/**
		 * 蓝牙连接成功回调
		 */
		void onConnect();
		
		/**
		 * Only disconnect calls this. A link drop seen by connectCallback reaches gloableCallback
		 * but not this method.
		 */
		void onDisconnect();

		/**
		 * for exception
		 * @param errorCode
		 * @param errMessage
		 */
		void onError(int errorCode, String errMessage);
	}
	
	
	/**
	 * init and connect register this with BluetoothStateManager. It returns false for channels
	 * that CmdController.isResponse flags, so those responses are not forwarded to
	 * gloableCallback; all other data is forwarded, and true is returned.
	 */
	Receiver gloableReceiver = new Receiver(){
		
		@Override
		public boolean onSendTimeout(byte[] data) {
			// Invoke when the sending data timeout
			return false;
		}

		@Override
		public boolean onRecv(String channel, byte[] data) {
			if(CmdController.isResponse(channel)) return false;
			if(gloableCallback != null){
				gloableCallback.onRecv(data); // Data from OBU
			}
			return true;
		}
	};
	
	/**
	 * connect, sendCmd and transCommand all share this callback. onConnect notifies
	 * gloableCallback before the callback saved by connect. Timeouts and errors go only to that
	 * saved callback, as CONNECT_BLUETOOTH_TIMEOUT or CONNECT_BLUETOOTH_ERROR.
	 */
	ConnectCallback connectCallback = new ConnectCallback() {

		@Override
		public void onDisconnect() {
			if(gloableCallback != null){
				gloableCallback.onDisconnect();
			}
		}
		
		@Override
		public void onConnect() {
			if(gloableCallback != null){
				gloableCallback.onConnect();
			}
			
			if(callback != null){
				callback.onConnect();
			}
		}

		@Override
		public void onTimeout() {
			if(callback != null){
				callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_TIMEOUT, "连接蓝牙超时");
			}
		}

		@Override
		public void onError(String errMessage) {
			if(callback != null){
				callback.onError(BluetoothBoxAPIConstant.CONNECT_BLUETOOTH_ERROR, "连接蓝牙失败:" + errMessage);
			}
		}
	
	};
	
}
