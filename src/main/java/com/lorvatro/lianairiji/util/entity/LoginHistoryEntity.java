/*
 * Holds one login record as strings; only login_time has a getter, and the class is not
 * Serializable, so it cannot go into an extra that way.
 */
package com.lorvatro.lianairiji.util.entity;

/**
 * One login record of the account.
 */
public class LoginHistoryEntity {
    String id;
    String user_id;
    /**
     * Kept as received text; nothing here parses it.
     */
    String login_time;
    String login_ip;
    String app_no;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setLogin_ip(String login_ip) {
        this.login_ip = login_ip;
    }

    public void setApp_no(String app_no) {
        this.app_no = app_no;
    }
}
