/*
 * Holds one bank card record: a numeric card_id plus card number, account name, bank and bank code
 * as strings, exposed through plain getter/setter pairs.
 */
package com.dradario.hzd.models;

public class BankCardEntity {
    /**
     * Primitive int, so a record whose card_id is never set reads back as 0 rather than null.
     */
    private int card_id;
    private String card_no;
    private String account_name;
    private String bank;
    private String bank_code;

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }
}
