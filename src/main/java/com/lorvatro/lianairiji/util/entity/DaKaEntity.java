/*
 * Holds one check-in as text fields set one by one; getters exist only for id and img.
 */
package com.lorvatro.lianairiji.util.entity;

/**
 * The check-in record of one little thing.
 */
public class DaKaEntity {
    String id;
    String user_id;
    String list_id;
    String desc;
    String img;
    /**
     * A String here, while LittleThingEntity keeps its own is_finish as an int, so a value moving
     * between the two needs converting.
     */
    String is_finish;
    String city_code;
    String city_name;
    /**
     * date and add_time are separate text fields, and nothing here keeps them consistent.
     */
    String date;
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

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
