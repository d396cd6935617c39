/*
 * Holds one list item as string fields plus an int finished flag.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One item of the 100 little things list; is_finish is 1 once it is checked in.
 */
public class LittleThingEntity implements Serializable {
    String id;
    String user_id;
    String title;
    String img;
    /**
     * An int defaults to 0, so for an item whose flag was never set, getIs_finish() returns 0 and
     * the item counts as not finished.
     */
    int is_finish;
    String add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
