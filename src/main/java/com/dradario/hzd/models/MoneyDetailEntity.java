/*
 * One balance change record: an int type, the changed amount and a balance as strings, and a time
 * string.
 */
package com.dradario.hzd.models;

public class MoneyDetailEntity {
    /**
     * Reads 0 when never set; the values it can take are not defined in this class.
     */
    private int type;
    private String changed_money;
    private String balance;
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChanged_money() {
        return changed_money;
    }

    public void setChanged_money(String changed_money) {
        this.changed_money = changed_money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
