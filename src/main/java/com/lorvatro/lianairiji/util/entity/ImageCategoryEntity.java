/*
 * Holds one album as text fields plus an int photo count; every field type is serializable, so the
 * whole object can be written into an extra.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One photo album, passed to the photo list screen as the "obj" extra.
 */
public class ImageCategoryEntity implements Serializable {
    /**
     * Any field added later must also be serializable, or writing this object into a Bundle
     * throws.
     */
    String id;
    String user_id;
    String name;
    String type;
    String img;
    String add_time;
    /**
     * An int, so an album whose count was never set reads 0 rather than null.
     */
    int photos_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getPhotos_count() {
        return photos_count;
    }

    public void setPhotos_count(int photos_count) {
        this.photos_count = photos_count;
    }
}
