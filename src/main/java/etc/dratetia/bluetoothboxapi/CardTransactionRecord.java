/*
 * Holds one 0018 record. Only the two amounts are ints; every other field stays the card's hex
 * text unchanged. In CardFileParsorTest, record 7 with amount 100 reads back as serial 0007,
 * amount 100, terminal 010203040506, date 20240101 and time 120007.
 */
package etc.dratetia.bluetoothboxapi;

/**
 * One record of the card's 0018 file. Amounts are numbers; the other fields keep the card's hex
 * text (date yyyyMMdd, time HHmmss).
 */
public class CardTransactionRecord {
    private String serialNo;
    private int overdraftLimit;
    /**
     * AsynCardTest reads records back in the order added, with amounts 100, 200 and 300.
     */
    private int amount;
    private String transactionType;
    private String terminalNo;
    private String transactionDate;
    private String transactionTime;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(int overdraftLimit) {
        this.overdraftLimit = overdraftLimit;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }
}
