/*
 * One order in a personal order list: id, number, status text, refund apply status and reason,
 * total, date, shop and store details, buyer name and phone, item rows and action buttons. Item
 * rows are the inner SmallEntity type, each with logo, name, price and count, and buttons reuse
 * OrderButton. The static remove helper edits a caller's list in place, matching by order id text.
 * The helper is the class's only logic; the rest are plain getter/setter pairs.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;
import java.util.List;

public class PersonalOrderEntity {
    private Integer order_id;
    private String order_no;
    /**
     * status is a String here, while OrderDetailsData holds its status as an int.
     */
    private String status;
    private int refund_apply_status;
    private String refund_reason;
    private String total;
    private String order_date;

    /** Removes the order with this id from the list, wherever it now sits. */
    public static void remove(List<PersonalOrderEntity> orders, String order_id) {
        // Scans from index 0 and removes only the first order whose id text matches, then returns
        // at once, so the indices that shift after remove are never read. Example: ids [7, 42, 42]
        // with "42" removes index 1 and leaves the second 42. An empty list or no match leaves the
        // list unchanged.
        for (int i = 0; i < orders.size(); i++) {
            // String.valueOf(Object) turns id 42 into "42" and a null id into "null"; a null
            // order_id argument never equals anything, so nothing is removed.
            if (String.valueOf(orders.get(i).getOrder_id()).equals(order_id)) {
                orders.remove(i);
                return;
            }
        }
    }
    private String shop_id;
    private String store_name;
    private String store_phone;
    private String buyer_name;
    private String buyer_phone;
    /**
     * Holds inner SmallEntity rows, which are non-static, so each row refers back to an enclosing
     * PersonalOrderEntity.
     */
    private ArrayList<SmallEntity> detail_list;
    private ArrayList<OrderButton> btn_list;

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRefund_apply_status() {
        return refund_apply_status;
    }

    public void setRefund_apply_status(int refund_apply_status) {
        this.refund_apply_status = refund_apply_status;
    }

    public String getRefund_reason() {
        return refund_reason;
    }

    public void setRefund_reason(String refund_reason) {
        this.refund_reason = refund_reason;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getBuyer_phone() {
        return buyer_phone;
    }

    public void setBuyer_phone(String buyer_phone) {
        this.buyer_phone = buyer_phone;
    }

    public ArrayList<SmallEntity> getDetail_list() {
        return detail_list;
    }

    public void setDetail_list(ArrayList<SmallEntity> detail_list) {
        this.detail_list = detail_list;
    }

    public ArrayList<OrderButton> getBtn_list() {
        return btn_list;
    }

    public void setBtn_list(ArrayList<OrderButton> btn_list) {
        this.btn_list = btn_list;
    }

    /**
     * 非静态内部类：调用处用 entity.new SmallEntity() 创建。
     */
    public class SmallEntity {
        private String logo;
        private String name;
        private String price;
        private String count;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
