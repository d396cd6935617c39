/*
 * Holds one anniversary as plain strings set one by one.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One anniversary (title and date), passed to the edit screen as the "obj" extra.
 */
public class JiNianRiEntity implements Serializable {
    String id;
    String user_id;
    /**
     * date stays text in whatever format it was given, so any day counting must parse it first.
     */
    String date;
    String title;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
