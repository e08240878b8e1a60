// 后端替身（代替 app 的后端 BASE_URL）：钱包——余额的每一次变动都记一条收支记录（变动后的余额一起记）。
package backend;

import java.util.ArrayList;
import java.util.List;

public class Wallet {

    /** 收支记录的类型 */
    public static final int PAY = 1;
    public static final int REFUND = 2;
    public static final int WITHDRAW = 3;
    public static final int INCOME = 4;

    public static class Record {
        public int user_id;
        public int type;
        /** 变动金额：收入为正，支出为负 */
        public double amount;
        /** 变动后的余额 */
        public double balance;
        public String text;
        public long time;
    }

    static final List<Record> records = new ArrayList<Record>();

    /** 改变用户余额并记一条记录 */
    public static synchronized Record change(User user, double amount, int type, String text) {
        user.money = Math.round((user.money + amount) * 100) / 100.0;
        Record record = new Record();
        record.user_id = user.user_id;
        record.type = type;
        record.amount = amount;
        record.balance = user.money;
        record.text = text;
        record.time = System.currentTimeMillis();
        records.add(record);
        return record;
    }
}
