/*
 * Holds one saved text row as strings; being Serializable, it can travel whole in a Bundle or
 * Intent extra.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One saved copy-text row of the local wenan_infos table, built by DBHelper.getHistory.
 */
public class HistoryEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so adding or removing a field changes the computed one, and
     * copies serialized earlier will not read back.
     */
    String id;
    String userid;
    String wenanContent;
    /**
     * time is stored as given, without parsing.
     */
    String time;
    String remark1;
    String remark2;
    String remark3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWenanContent() {
        return wenanContent;
    }

    public void setWenanContent(String wenanContent) {
        this.wenanContent = wenanContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }
}
