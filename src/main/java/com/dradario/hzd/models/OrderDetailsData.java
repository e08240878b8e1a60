/*
 * Details of one order: store id, name and phone, contact man and phone, address, amount, order
 * number, creation time and remark, plus status, refund apply status and refund reason. Two lists
 * complete it: service_list holds OrderService lines and btn_list holds OrderButton actions.
 * Unknown JSON keys are skipped through ignoreUnknown, and both nested types carry the same
 * annotation. Amounts arrive as strings.
 */
package com.dradario.hzd.models;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetailsData {
    /**
     * store_id is a boxed Integer, null when absent, so passing it where an int is expected
     * throws.
     */
    private Integer store_id;
    private String store_name;
    private String store_phone;
    private String contact_man;
    private String contact_phone;
    private String address;
    /**
     * money is text, e.g. "12.50" stays a string; parse it before adding or comparing amounts.
     */
    private String money;
    private String order_no;
    private String create_time;
    private String remark;
    /**
     * status and refund_apply_status are ints that read 0 when missing; their meanings are not
     * defined in this class.
     */
    private int status;
    private int refund_apply_status;
    private String refund_reason;
    private List<OrderService> service_list;
    /**
     * Null, not empty, when the data omits it, so iterate only after a null check.
     */
    private List<OrderButton> btn_list;

    public Integer getStore_id() {
        return store_id;
    }

    public void setStore_id(Integer store_id) {
        this.store_id = store_id;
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

    public String getContact_man() {
        return contact_man;
    }

    public void setContact_man(String contact_man) {
        this.contact_man = contact_man;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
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

    public List<OrderService> getService_list() {
        return service_list;
    }

    public void setService_list(List<OrderService> service_list) {
        this.service_list = service_list;
    }

    public List<OrderButton> getBtn_list() {
        return btn_list;
    }

    public void setBtn_list(List<OrderButton> btn_list) {
        this.btn_list = btn_list;
    }
}
