// 后端替身（代替 app 的后端 BASE_URL）：钱包——余额、支付密码、银行卡、提现、收支记录。
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletRoutes {

    /** 银行代码 -> 名称，和 app 的 R.array.bankcodelist / banklist 一样 */
    private static final Map<String, String> BANKS = new HashMap<String, String>();

    static {
        String[] codes = {"ICBC", "ABC", "BOC", "CCB", "BCOM", "CMB", "PSBC", "CEB", "HXB", "PAB", "CMBC"};
        String[] names = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行",
                "中国邮政储蓄银行", "中国光大银行", "华夏银行", "平安银行", "中国民生银行"};
        for (int i = 0; i < codes.length; i++) {
            BANKS.put(codes[i], names[i]);
        }
    }

    public static void register() {
        Backend.route("/e/v/personal/wallet", req -> wallet(req));
        Backend.route("/e/v/personal/wallet/pay_pwd_edit", req -> payPwdEdit(req));
        Backend.route("/e/v/personal/wallet/pay_pwd_verify", req -> payPwdVerify(req));
        Backend.route("/e/v/personal/wallet/card", req -> cardList(req));
        Backend.route("/e/v/personal/wallet/card_edit", req -> cardEdit(req));
        Backend.route("/e/v/personal/wallet/card_delete", req -> cardDelete(req));
        Backend.route("/e/v/personal/wallet/cash/submit", req -> cashSubmit(req));
        Backend.route("/e/v/personal/wallet/cash/record", req -> cashRecord(req));
        Backend.route("/e/v/personal/wallet/record", req -> record(req));
    }

    /** 余额 money 和银行卡张数 card_count */
    static JSONObject wallet(Request req) throws Exception {
        JSONObject data = new JSONObject();
        data.put("money", req.user.money);
        data.put("card_count", Wallet.cards(req.user).size());
        return Backend.ok(data);
    }

    /** new_pwd；已有支付密码时还要 old_pwd（ChangePayPswd2Activity 送来） */
    static JSONObject payPwdEdit(Request req) throws Exception {
        if (req.user.pay_pwd != null && !req.user.pay_pwd.equals(req.body.optString("old_pwd"))) {
            return Backend.fail("原支付密码不正确");
        }
        req.user.pay_pwd = req.body.optString("new_pwd");
        return Backend.ok(new JSONObject());
    }

    /** pwd：data.is_true 1 对，0 不对（还没设置也算不对） */
    static JSONObject payPwdVerify(Request req) throws Exception {
        JSONObject data = new JSONObject();
        data.put("is_true", payPwdRight(req.user, req.body.optString("pwd")) ? 1 : 0);
        return Backend.ok(data);
    }

    static boolean payPwdRight(User user, String pwd) {
        return user.pay_pwd != null && user.pay_pwd.equals(pwd);
    }

    /** card_list[{card_id, card_no, account_name, bank, bank_code}] */
    static JSONObject cardList(Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (Wallet.Card card : Wallet.cards(req.user)) {
            JSONObject json = new JSONObject();
            json.put("card_id", card.card_id);
            json.put("card_no", card.card_no);
            json.put("account_name", card.account_name);
            json.put("bank", card.bank);
            json.put("bank_code", card.bank_code);
            list.put(json);
        }
        JSONObject data = new JSONObject();
        data.put("card_list", list);
        return Backend.ok(data);
    }

    /** card_no, bank_code, account_name, id_card：绑一张卡 */
    static JSONObject cardEdit(Request req) throws Exception {
        // Only bank_code is checked against BANKS. card_no, account_name and id_card are stored
        // exactly as sent, and the same card can be bound more than once.
        String bankCode = req.body.optString("bank_code");
        if (!BANKS.containsKey(bankCode)) {
            return Backend.fail("不支持该银行");
        }
        Wallet.addCard(req.user, req.body.optString("card_no"), bankCode, BANKS.get(bankCode),
                req.body.optString("account_name"), req.body.optString("id_card"));
        return Backend.ok(new JSONObject());
    }

    /** card_id：解绑自己的卡 */
    static JSONObject cardDelete(Request req) throws Exception {
        Wallet.Card card = Wallet.card(req.user, req.body.optString("card_id"));
        if (card == null) {
            return Backend.fail("银行卡不存在");
        }
        Wallet.removeCard(card);
        return Backend.ok(new JSONObject());
    }

    /** pwd, card_id, money（字符串）：提现到自己的卡，余额减去金额 */
    static JSONObject cashSubmit(Request req) throws Exception {
        if (!payPwdRight(req.user, req.body.optString("pwd"))) {
            return Backend.fail("支付密码不正确");
        }
        Wallet.Card card = Wallet.card(req.user, req.body.optString("card_id"));
        if (card == null) {
            return Backend.fail("银行卡不存在");
        }
        double money;
        try {
            money = Double.parseDouble(req.body.optString("money"));
        } catch (NumberFormatException e) {
            return Backend.fail("输入金额不正确");
        }
        if (!(money > 0)) {
            return Backend.fail("输入金额不正确");
        }
        if (money > req.user.money) {
            return Backend.fail("钱包余额不足");
        }
        String no = card.card_no;
        // The balance drops and the record is written at once. A withdrawal here finishes the
        // moment it is submitted.
        Wallet.change(req.user, -money, Wallet.WITHDRAW,
                "提现到" + card.bank + "(" + no.substring(Math.max(0, no.length() - 4)) + ")");
        return Backend.ok(new JSONObject());
    }

    /** month_list[{month, total, cash_list[{status, time, money}]}]，新的月份在前；status 2 成功 */
    static JSONObject cashRecord(Request req) throws Exception {
        Map<String, List<Wallet.Record>> months = new LinkedHashMap<String, List<Wallet.Record>>();
        for (Wallet.Record record : Wallet.records(req.user)) {
            if (record.type == Wallet.WITHDRAW) {
                String month = new SimpleDateFormat("yyyy年MM月").format(new Date(record.time));
                if (!months.containsKey(month)) {
                    months.put(month, new ArrayList<Wallet.Record>());
                }
                months.get(month).add(record);
            }
        }
        JSONArray monthList = new JSONArray();
        for (Map.Entry<String, List<Wallet.Record>> month : months.entrySet()) {
            double total = 0;
            JSONArray cashList = new JSONArray();
            for (Wallet.Record record : month.getValue()) {
                total -= record.amount;
                JSONObject cash = new JSONObject();
                // Status is fixed at 2 because every withdrawal in this stub has already
                // completed. No pending or failed entries ever appear.
                cash.put("status", 2);
                cash.put("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date(record.time)));
                cash.put("money", money(-record.amount));
                cashList.put(cash);
            }
            JSONObject json = new JSONObject();
            json.put("month", month.getKey());
            json.put("total", money(total));
            json.put("cash_list", cashList);
            monthList.put(json);
        }
        JSONObject data = new JSONObject();
        data.put("month_list", monthList);
        return Backend.ok(data);
    }

    /**
     * type "1" 收入 / "0" 支出 / 不送为全部, page, pagesize：
     * page_count, current_page, record_list[{time, balance, changed_money（不带正负号）, type}]，新的在前
     */
    static JSONObject record(Request req) throws Exception {
        String type = req.body.optString("type");
        List<Wallet.Record> list = new ArrayList<Wallet.Record>();
        for (Wallet.Record record : Wallet.records(req.user)) {
            if (type.length() == 0 || type.equals("1") == record.amount > 0) {
                list.add(record);
            }
        }
        JSONArray recordList = new JSONArray();
        for (Wallet.Record record : req.page(list)) {
            JSONObject json = new JSONObject();
            json.put("time", Backend.time(record.time));
            json.put("balance", money(record.balance));
            json.put("changed_money", money(Math.abs(record.amount)));
            json.put("type", record.type);
            recordList.put(json);
        }
        JSONObject data = new JSONObject();
        data.put("page_count", req.pageCount(list.size()));
        data.put("current_page", req.page());
        data.put("record_list", recordList);
        return Backend.ok(data);
    }

    /** 两位小数 */
    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
