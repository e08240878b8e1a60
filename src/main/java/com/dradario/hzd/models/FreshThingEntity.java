/*
 * One posted item: author name and head image, text content, creation time, a zan_count with
 * can_zan and can_del_fresh flags, two image lists and the comments under it. Comments are nested
 * FreshContentEntity objects, so one FreshThingEntity carries its whole comment thread. Every list
 * field is null until set, and the int and boolean fields start at 0 and false.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;

public class FreshThingEntity {
    private int fresh_id;
    private String user_name;
    private String head_img;
    private String content;
    private String create_time;
    /**
     * Plain int with no link to can_zan in this class, so a caller that changes one must update
     * the other itself.
     */
    private int zan_count;
    private boolean can_zan;
    private boolean can_del_fresh;
    /**
     * imgs and b_imgs are separate lists; nothing here ties their sizes or order together.
     */
    private ArrayList<String> imgs;
    private ArrayList<String> b_imgs;
    private ArrayList<FreshContentEntity> comments;

    public int getFresh_id() {
        return fresh_id;
    }

    public void setFresh_id(int fresh_id) {
        this.fresh_id = fresh_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public boolean isCan_zan() {
        return can_zan;
    }

    public void setCan_zan(boolean can_zan) {
        this.can_zan = can_zan;
    }

    public boolean isCan_del_fresh() {
        return can_del_fresh;
    }

    public void setCan_del_fresh(boolean can_del_fresh) {
        this.can_del_fresh = can_del_fresh;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<String> getB_imgs() {
        return b_imgs;
    }

    public void setB_imgs(ArrayList<String> b_imgs) {
        this.b_imgs = b_imgs;
    }

    public ArrayList<FreshContentEntity> getComments() {
        return comments;
    }

    public void setComments(ArrayList<FreshContentEntity> comments) {
        this.comments = comments;
    }
}
