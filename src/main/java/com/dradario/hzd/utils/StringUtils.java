/*
 * Turns numeric and string codes from the app's data into display text and drawables, tests
 * strings for blankness, and reports the size of the app directory. Each mapping is a fixed chain
 * of comparisons with a catch-all default, so unknown codes never throw but show the default.
 * type_to_word writes straight into a TextView instead of returning a value.
 */
package com.dradario.hzd.utils;

import android.widget.TextView;

import com.dradario.hzd.R;

import java.io.File;

public class StringUtils {
    public static final String DEFAULT_SAVE_FILE_PATH = FileUtil.APP_DIR;

    /**
     * Shop categories 1 to 13 and 15 have their own names; 14 and every other number fall through
     * to the catch-all label.
     */
    public static String shopTypeNO2Word(int no) {
        return no == 1 ? "外卖" : no == 2 ? "送水" : no == 3 ? "家政" : no == 4 ? "维修" : no == 5 ? "便利店" : no == 6 ? "代驾" : no == 7 ? "洗衣" : no == 8 ? "下厨" : no == 9 ? "装修" : no == 10 ? "保健按摩" : no == 11 ? "美容美甲" : no == 12 ? "汽车服务" : no == 13 ? "跑腿/配送" : no == 15 ? "送花" : "其它";
    }

    /**
     * Only 1 to 13 get their own pin image; every other number, including 15, which has its own
     * name in shopTypeNO2Word, uses shop_map_pic15.
     */
    public static int shopTypeNO2pic(int no) {
        int i = R.mipmap.shop_map_pic15;
        if (no == 1) {
            i = R.mipmap.shop_map_pic1;
        } else if (no == 2) {
            i = R.mipmap.shop_map_pic2;
        } else if (no == 3) {
            i = R.mipmap.shop_map_pic3;
        } else if (no == 4) {
            i = R.mipmap.shop_map_pic4;
        } else if (no == 5) {
            i = R.mipmap.shop_map_pic5;
        } else if (no == 6) {
            i = R.mipmap.shop_map_pic6;
        } else if (no == 7) {
            i = R.mipmap.shop_map_pic7;
        } else if (no == 8) {
            i = R.mipmap.shop_map_pic8;
        } else if (no == 9) {
            i = R.mipmap.shop_map_pic9;
        } else if (no == 10) {
            i = R.mipmap.shop_map_pic10;
        } else if (no == 11) {
            i = R.mipmap.shop_map_pic11;
        } else if (no == 12) {
            i = R.mipmap.shop_map_pic12;
        } else if (no == 13) {
            i = R.mipmap.shop_map_pic13;
        }
        return i;
    }

    public static String shopAreaNO2Word(int no) {
        // Code 6 and any unknown number give the same label.
        return no == 1 ? "500M" : no == 2 ? "1KM" : no == 3 ? "3KM" : no == 4 ? "5KM" : no == 5 ? "全城" : no == 6 ? "不限" : "不限";
    }

    /**
     * Blank means null, empty, or made only of spaces, tabs, carriage returns and newlines; any
     * other whitespace, such as a non-breaking space, counts as content.
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the app directory if it is missing, then adds up the lengths of its direct entries
     * only, without descending into subfolders, and formats the total in megabytes rounded down to
     * one decimal. E.g. 1,500,000 bytes is about 1.43 MB, times 10 floored to 14, giving 1.4M;
     * exactly 3 MB prints as 3.0M.
     */
    public static String getUseingCache() {
        double cache = 0;
        File filedir = new File(FileUtil.APP_DIR);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        File[] listFiles = filedir.listFiles();
        String s;
        // listFiles returns null when the directory cannot be listed, and that case is reported as
        // 0M instead of failing.
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                cache += listFiles[i].length();
            }
            String result = String.valueOf(Math.floor(cache / 1024.0 / 1024.0 * 10) / 10);
            s = result + "M";
        } else {
            s = "0M";
        }
        return s;
    }

    /**
     * Sets the order-status text for a status code; status must be non-null because equals is
     * called on it. Codes 2 and 3 show the same text, unknown codes clear the text, and code 7 is
     * refined by the refund reason and shopTag.
     */
    public static void type_to_word(TextView text, String status, int moneyback_reason, int shopTag) {
        if (status.equals("1")) {
            text.setText("待付款");
        } else if (status.equals("2")) {
            text.setText("待服务");
        } else if (status.equals("3")) {
            text.setText("待服务");
        } else if (status.equals("4")) {
            text.setText("待评价");
        } else if (status.equals("5")) {
            text.setText("已评论");
        } else if (status.equals("6")) {
            text.setText("已完成");
        } else if (status.equals("-1")) {
            text.setText("已取消");
        } else if (status.equals("7")) {
            // The two shopTag branches differ only in the wording for reason 4; a shopTag other
            // than 0 or 1 leaves the TextView's earlier text in place.
            if (shopTag == 0) {
                // Reasons 2 and 6 both show the success text, while 1, 7, 8 and any unlisted value
                // show the in-progress text.
                if (moneyback_reason == 1) {
                    text.setText("退款中");
                } else if (moneyback_reason == 2) {
                    text.setText("退款成功");
                } else if (moneyback_reason == 3) {
                    text.setText("商家不同意退款");
                } else if (moneyback_reason == 4) {
                    text.setText("平台介入中");
                } else if (moneyback_reason == 5) {
                    text.setText("退款失败");
                } else if (moneyback_reason == 6) {
                    text.setText("退款成功");
                } else if (moneyback_reason == 7) {
                    text.setText("退款中");
                } else if (moneyback_reason == 8) {
                    text.setText("退款中");
                } else {
                    text.setText("退款中");
                }
            } else if (shopTag == 1) {
                if (moneyback_reason == 1) {
                    text.setText("退款中");
                } else if (moneyback_reason == 2) {
                    text.setText("退款成功");
                } else if (moneyback_reason == 3) {
                    text.setText("商家不同意退款");
                } else if (moneyback_reason == 4) {
                    text.setText("平台已介入");
                } else if (moneyback_reason == 5) {
                    text.setText("退款失败");
                } else if (moneyback_reason == 6) {
                    text.setText("退款成功");
                } else if (moneyback_reason == 7) {
                    text.setText("退款中");
                } else if (moneyback_reason == 8) {
                    text.setText("退款中");
                } else {
                    text.setText("退款中");
                }
            }
        } else if (status.equals("8")) {
            text.setText("退款成功");
        } else {
            text.setText("");
        }
    }
}
