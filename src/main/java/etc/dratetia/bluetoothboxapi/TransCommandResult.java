package etc.dratetia.bluetoothboxapi;

/**
 * Result of a pass-through command: resResult is the reply's length in bytes, or -2 when no reply
 * came; resData is the reply with its channel byte in front.
 */
public class TransCommandResult {
    private int resResult;
    private byte[] resData;
    private int resDataLen;

    public int getResResult() {
        return resResult;
    }

    public void setResResult(int resResult) {
        this.resResult = resResult;
    }

    public byte[] getResData() {
        return resData;
    }

    public void setResData(byte[] resData) {
        this.resData = resData;
    }

    public int getResDataLen() {
        return resDataLen;
    }

    public void setResDataLen(int resDataLen) {
        this.resDataLen = resDataLen;
    }
}
