// 后端替身（代替 app 的后端 BASE_URL）：钱包——余额的每一次变动都记一条收支记录（变动后的余额一起记），
// 还有用户绑定的银行卡。路径在 WalletRoutes。
package backend;

import java.util.ArrayList;
import java.util.List;

public class Wallet {

    /** 收支记录的类型，取 app 收支明细（MoneyDetailAdapter）认的值：1 在线支付，2 收入，3 提现 */
    public static final int PAY = 1;
    public static final int REFUND = 2;
    public static final int WITHDRAW = 3;
    public static final int INCOME = 2;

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

    /** 一张银行卡 */
    public static class Card {
        public int card_id;
        public int user_id;
        public String card_no;
        public String account_name;
        public String bank;
        public String bank_code;
        public String id_card;
    }

    /**
     * Records and cards exist only in these static lists and are gone when the process ends.
     */
    static final List<Record> records = new ArrayList<Record>();
    static final List<Card> cards = new ArrayList<Card>();
    private static int lastCardId;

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

    /** 用户的收支记录，新的在前 */
    public static synchronized List<Record> records(User user) {
        List<Record> list = new ArrayList<Record>();
        for (Record record : records) {
            if (record.user_id == user.user_id) {
                list.add(0, record);
            }
        }
        return list;
    }

    public static synchronized Card addCard(User user, String cardNo, String bankCode, String bank, String accountName, String idCard) {
        Card card = new Card();
        card.card_id = ++lastCardId;
        card.user_id = user.user_id;
        card.card_no = cardNo;
        card.bank_code = bankCode;
        card.bank = bank;
        card.account_name = accountName;
        card.id_card = idCard;
        cards.add(card);
        return card;
    }

    public static synchronized List<Card> cards(User user) {
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards) {
            if (card.user_id == user.user_id) {
                list.add(card);
            }
        }
        return list;
    }

    /** 用户自己的卡，没有为 null */
    public static synchronized Card card(User user, String cardId) {
        for (Card card : cards(user)) {
            if (String.valueOf(card.card_id).equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    public static synchronized void removeCard(Card card) {
        cards.remove(card);
    }
}
