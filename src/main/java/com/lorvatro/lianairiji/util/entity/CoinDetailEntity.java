/*
 * Holds one coin record as text fields filled through setters; only number, io_type, add_time and
 * remark have getters.
 */
package com.lorvatro.lianairiji.util.entity;

/**
 * One coin account record; io_type "2" is an expense, anything else an income.
 */
public class CoinDetailEntity {
    String id;
    String user_id;
    /**
     * number stays text, so any sum or comparison needs it parsed first.
     */
    String number;
    String type;
    /**
     * Held as text, so checking it against "2" must use equals rather than ==.
     */
    String io_type;
    /**
     * Kept exactly as received; nothing here parses or formats the time.
     */
    String add_time;
    String number_type;
    String app_no;
    String to;
    String remark;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIo_type() {
        return io_type;
    }

    public void setIo_type(String io_type) {
        this.io_type = io_type;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setNumber_type(String number_type) {
        this.number_type = number_type;
    }

    public void setApp_no(String app_no) {
        this.app_no = app_no;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
