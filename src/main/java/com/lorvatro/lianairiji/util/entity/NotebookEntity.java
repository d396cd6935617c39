/*
 * Holds one diary entry as nineteen string fields set one by one, with getters only for id, title,
 * content, is_private, add_time and top. Because it is Serializable and every field is a String,
 * the whole entry survives being written into an extra and read back.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One diary entry from the server list, passed between screens as the "obj" extra.
 */
public class NotebookEntity implements Serializable {
    /**
     * Every field stays null until its setter runs, so any getter can return null for a field the
     * source left out.
     */
    String id;
    String user_id;
    String to_id;
    String title;
    String content;
    String mood;
    String weather;
    String type;
    String position;
    String extra1;
    String extra2;
    String extra3;
    String img;
    String video;
    /**
     * is_private is text, not boolean, so any check must compare strings with equals.
     */
    String is_private;
    String add_time;
    /**
     * longitude and latitude are text as well; using them as coordinates needs parsing, and an
     * unset value stays null.
     */
    String longitude;
    String latitude;
    /**
     * top is a string, so sorting by it as text would put "10" before "9".
     */
    String top;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getIs_private() {
        return is_private;
    }

    public void setIs_private(String is_private) {
        this.is_private = is_private;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
