/*
 * Holds one waiter's record: id, name, head image, an id number, front, back and in-hand id
 * images, and an auth code. The only constructor takes all eight values, so every instance starts
 * fully set. The setters can still change any field afterwards.
 */
package com.dradario.hzd.models;

public class Worker {
	private int waiter_id;
	private String waiter_name;
	private String head_img;
	private String inhand_id_img;
	private String back_id_img;
	private String front_id_img;
	private String id_num;
	/**
	 * auth is a primitive int, so it is never null and defaults to 0 only if set that way.
	 */
	private int auth;
	
	public int getAuth() {
		return auth;
	}
	public void setAuth(int auth) {
		this.auth = auth;
	}
	public int getWaiter_id() {
		return waiter_id;
	}
	public void setWaiter_id(int waiter_id) {
		this.waiter_id = waiter_id;
	}
	public String getWaiter_name() {
		return waiter_name;
	}
	public void setWaiter_name(String waiter_name) {
		this.waiter_name = waiter_name;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public String getInhand_id_img() {
		return inhand_id_img;
	}
	public void setInhand_id_img(String inhand_id_img) {
		this.inhand_id_img = inhand_id_img;
	}
	public String getBack_id_img() {
		return back_id_img;
	}
	public void setBack_id_img(String back_id_img) {
		this.back_id_img = back_id_img;
	}
	public String getFront_id_img() {
		return front_id_img;
	}
	public void setFront_id_img(String front_id_img) {
		this.front_id_img = front_id_img;
	}
	public String getId_num() {
		return id_num;
	}
	public void setId_num(String id_num) {
		this.id_num = id_num;
	}
	/**
	 * The parameter order differs from the field order. id_num comes before the images, and the
	 * images run front, back, in-hand. Passing the three image strings in field order swaps them
	 * without any error.
	 */
	public Worker(int waiter_id, String waiter_name, String head_img,
			String id_num, String front_id_img, String back_id_img, String inhand_id_img, int auth) {
		super();
		this.waiter_id = waiter_id;
		this.waiter_name = waiter_name;
		this.head_img = head_img;
		this.id_num = id_num;
		this.front_id_img = front_id_img;
		this.back_id_img = back_id_img;
		this.inhand_id_img = inhand_id_img;
		this.auth = auth;
	}

}
