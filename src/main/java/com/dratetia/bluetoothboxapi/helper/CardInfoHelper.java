/*
 * Reads a card's details through blocking sends to the Bluetooth box, in a fixed order: high-speed
 * mode, keep-awake, directory select, the 0015 file, the balance, the 0016 file, then the sleep
 * command. Each step is checked before the next. The first failure returns a status with
 * serviceCode -1 and a message naming the step. The caller's CardInformation is filled in as
 * parses succeed, so after a failure it can hold partial data. getCardInformation is synchronized,
 * so on this shared instance the sequences never overlap.
 */
package com.dratetia.bluetoothboxapi.helper;

import com.dratetia.bluetoothboxapi.bean.SendResult;
import com.dratetia.bluetoothboxapi.bluetoothapi.BluetoothBoxAPI;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreator0016File;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDF01;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorDontSleep;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetBalance;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorGetCardInfo;
import com.dratetia.bluetoothboxapi.cmdcreator.CmdCreatorHightSpeed;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0015File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsor0016File;
import com.dratetia.bluetoothboxapi.cmdparsor.CmdParsorCardBalance;
import com.dratetia.bluetoothboxapi.excepetion.CommandParsorException;
import com.dratetia.bluetoothboxapi.utils.DateUtil;
import com.dratetia.common_.log.LogHelper;

import etc.dratetia.bluetoothboxapi.CardInformation;
import etc.dratetia.bluetoothboxapi.ServiceStatus;

import java.util.Date;

public class CardInfoHelper {
  private BluetoothBoxAPI bluetoothBoxAPI = BluetoothBoxAPI.getInstance();
  private static CardInfoHelper instance;
  
  private static final String TAG = "CardInfoHelper";

  /**
   * Lazily created shared instance; the private constructor makes this the only way to get one.
   */
  public static CardInfoHelper getInstance() {
    if (instance == null) {
      instance  = new CardInfoHelper();
    }
    
    return instance;
  }
  
  private CardInfoHelper() {}
  
  /**
   * Returns a status and fills the given object. obuCode is set only for null input (-1). Every
   * other exit leaves it at the ServiceStatus default.
   */
  public synchronized ServiceStatus getCardInformation(CardInformation cardInformation) {
    ServiceStatus serviceStatus = new ServiceStatus();
    if (cardInformation == null) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setObuCode(-1);
      serviceStatus.setMessage("cardInfomation为空");
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"切换高速模式");
    // Each step runs only after the previous one returned errCode 0. A nonzero code at any step
    // returns at once, without the later steps or the sleep command.
    SendResult result = hightSpeedCmd();

    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"下发不休眠指令");
    result = noSleep();
    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"选择1001目录");
    result = selectFile();
    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("选择1001目录失败：" + result.getErrMessage());
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"获取0015文件");
    result = cardInfo();
    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
      return serviceStatus;
    }
    
    try {
      // Parsing the 0015 reply and copying its fields share one catch. A parse failure or a bad
      // expiry date both end the read with the exception's message.
      CmdParsor0015File cardInfo = CmdParsor0015File.parse(result.getRecvData());
      cardInformation.setCardId(cardInfo.getCardInfo().getCardId());
      cardInformation.setCardType(cardInfo.getCardInfo().getCardType());
      cardInformation.setCardVersion(cardInfo.getCardInfo().getCardVersion());
      cardInformation.setProvider(cardInfo.getCardInfo().getProvider());
      cardInformation.setSignedDate(cardInfo.getCardInfo().getSignedDate());
      cardInformation.setExpiredDate(cardInfo.getCardInfo().getExpiredDate());
      // The expiry is parsed as yyyyMMdd. Status becomes 1 once the whole expiry day has passed,
      // otherwise 0. Any exception in this block, including one from date parsing, ends the
      // read through the catch below.
      Date expireDate = DateUtil.parseDate(cardInformation.getExpiredDate(),"yyyyMMdd");
      // 1: expired, 0: valid
      if (expireDate.getTime() + 24 * 60 * 60 * 1000L <= System.currentTimeMillis()) {
          cardInformation.setCardStatus(1);
      }
      else {
          cardInformation.setCardStatus(0);
      }
      
      // These fields are copied only after the status check passes, so a date error leaves them
      // unset.
      cardInformation.setVehicleNumber(cardInfo.getCardInfo().getVehicleNumber());
      cardInformation.setUserType(cardInfo.getCardInfo().getUserType());
      cardInformation.setPlateColor(cardInfo.getCardInfo().getPlateColor());
      cardInformation.setVehicleMode(cardInfo.getCardInfo().getVehicleMode());
      
    } catch (Exception e) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取卡片信息失败:" + e.getMessage());
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"获取余额");
    result = balance();
    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取余额失败:" + result.getErrMessage());
      return serviceStatus;
    }
    // Not inside a try block, so anything the balance parser throws passes straight to the caller,
    // with no status returned.
    CmdParsorCardBalance cardBalance = CmdParsorCardBalance.parse(result.getRecvData());
    // The balance is stored as text by concatenating with an empty string.
    cardInformation.setBalance(cardBalance.getBalance() + "");
    
    LogHelper.LogD(TAG,"获取0016文件");
    result = cardInfoBy0016();
    if (result.getErrCode()  != 0) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取卡片信息失败：" + result.getErrMessage());
      return serviceStatus;
    }
    try {
      // A parse failure here still leaves the 0015 fields and balance already written to
      // cardInformation.
      CmdParsor0016File cmdParsor = CmdParsor0016File.parser(result.getRecvData());
      cardInformation.setOwnerId(cmdParsor.getCardOwner().getOwnerId());
      cardInformation.setStaffId(cmdParsor.getCardOwner().getStaffId());
      cardInformation.setOwnerName(cmdParsor.getCardOwner().getOwnerName());
      cardInformation.setOwnerLicenseNumber(cmdParsor.getCardOwner().getOwnerLicenseNumber());
      cardInformation.setOwnerLicenseType(cmdParsor.getCardOwner().getOwnerLicenseType());
    } catch (CommandParsorException e) {
      serviceStatus.setServiceCode(-1);
      serviceStatus.setMessage("获取持卡人信息失败:" +e.getMessage());
      // This exit and success send the sleep command before returning. Every other exit skips
      // it.
      sleep();
      return serviceStatus;
    }
    
    LogHelper.LogD(TAG,"下发休眠指令");
    // The sleep command's SendResult is not checked; success is reported whatever it returns.
    sleep();
    serviceStatus.setServiceCode(0);
    serviceStatus.setMessage("获取卡片信息成功");
    
    return serviceStatus;
  }
  
  /**
   * Each helper builds a command object and passes its channel and command to the blocking send
   * with 3 and a last argument of 1000 or 2000. They differ only in the creator and that last
   * value.
   */
  private SendResult hightSpeedCmd() {
      CmdCreator hightSpeedCmd = new CmdCreatorHightSpeed();
      return bluetoothBoxAPI.send(hightSpeedCmd.getChannel(), hightSpeedCmd.getCommand(), 3, 1000);
  }
  
  private SendResult noSleep() {
    // The same creator with 60 here and 0 in sleep() gives the keep-awake and sleep commands.
    CmdCreator dontSleepCmd = new CmdCreatorDontSleep(60);
    return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand(), 3, 1000);
  }
  
  private SendResult sleep() {
    CmdCreator dontSleepCmd = new CmdCreatorDontSleep(0);
    return bluetoothBoxAPI.send(dontSleepCmd.getChannel(), dontSleepCmd.getCommand(), 3, 1000);
  }
  
  /**
   * Builds its command with CmdCreatorDF01, though the log and error text in getCardInformation
   * call this step the 1001 directory.
   */
  private SendResult selectFile() {
    CmdCreator selectFileCmd = new CmdCreatorDF01();
    return bluetoothBoxAPI.send(selectFileCmd.getChannel(), selectFileCmd.getCommand(), 3, 2000);
  }
  
  private SendResult cardInfo() {
    CmdCreator cardInfoCmd = new CmdCreatorGetCardInfo();
    return bluetoothBoxAPI.send(cardInfoCmd.getChannel(), cardInfoCmd.getCommand(), 3, 2000);
  }
  
  private SendResult cardInfoBy0016() {
    CmdCreator file0016Cmd = new CmdCreator0016File();
    return bluetoothBoxAPI.send(file0016Cmd.getChannel(), file0016Cmd.getCommand(), 3, 2000);
  }
  
  
  private SendResult balance() {
    CmdCreator getBalanceCmd = new CmdCreatorGetBalance();
    return bluetoothBoxAPI.send(getBalanceCmd.getChannel(), getBalanceCmd.getCommand(), 3, 1000);
  }
  
  
}
