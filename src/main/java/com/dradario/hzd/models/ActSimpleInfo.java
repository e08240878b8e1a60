/*
 * Holds an activity's numeric id and an image string as a plain bean, with one getter and setter
 * for each field.
 */
package com.dradario.hzd.models;

public class ActSimpleInfo {

	private int activity_id;
	private String img;

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}


}
