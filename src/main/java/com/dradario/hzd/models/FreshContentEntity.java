/*
 * One comment attached to a FreshThingEntity: its id, text, author name and a flag saying whether
 * it may be deleted.
 */
package com.dradario.hzd.models;

public class FreshContentEntity {
    private int comment_id;
    private String comment;
    private String comment_name;
    /**
     * Defaults to false, so a comment whose flag is never set reports false from
     * isCan_del_comment.
     */
    private boolean can_del_comment;

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment_name() {
        return comment_name;
    }

    public void setComment_name(String comment_name) {
        this.comment_name = comment_name;
    }

    public boolean isCan_del_comment() {
        return can_del_comment;
    }

    public void setCan_del_comment(boolean can_del_comment) {
        this.can_del_comment = can_del_comment;
    }
}
