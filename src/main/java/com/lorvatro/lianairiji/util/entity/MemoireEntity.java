/*
 * Holds one memo as text fields set one by one; getters exist only for id, title, desc and time.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One memo entry from the server list, passed to the edit screen as the "obj" extra.
 */
public class MemoireEntity implements Serializable {
    String id;
    String from;
    String to;
    String title;
    String desc;
    /**
     * duration is text, so any arithmetic on it needs parsing first.
     */
    String duration;
    String type;
    /**
     * time is stored as received, with no parsing.
     */
    String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
