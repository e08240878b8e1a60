/*
 * Holds one slide image: a URL string, an image id and an order value. The single constructor sets
 * all three together. There is no no-argument constructor, so an instance cannot be created empty.
 */
package com.dradario.hzd.models;

public class SlidePic {
	private String imgurl;
	private int imgid;
	private int orderby;
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getImgid() {
		return imgid;
	}
	public void setImgid(int imgid) {
		this.imgid = imgid;
	}
	public int getOrderby() {
		return orderby;
	}
	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}
	public SlidePic(String imgurl, int imgid, int orderby) {
		super();
		this.imgurl = imgurl;
		this.imgid = imgid;
		this.orderby = orderby;
	}

}
