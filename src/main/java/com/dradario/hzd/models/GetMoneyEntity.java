/*
 * Groups cash entries by month: a month label, a total string and a cash_list of SmallEntity rows,
 * each with money, time and an int status. Amounts are strings, so any arithmetic on them needs
 * parsing first.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;

public class GetMoneyEntity {
    private String month;
    private String total;
    private ArrayList<SmallEntity> cash_list;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public ArrayList<SmallEntity> getCash_list() {
        return cash_list;
    }

    public void setCash_list(ArrayList<SmallEntity> cash_list) {
        this.cash_list = cash_list;
    }

    /**
     * 非静态内部类：调用处用 entity.new SmallEntity() 创建。
     */
    public class SmallEntity {
        /**
         * Each SmallEntity is non-static, so it holds a hidden reference to the GetMoneyEntity
         * instance that created it.
         */
        private String money;
        private String time;
        private int status;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
