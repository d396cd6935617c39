/*
 * Stand-in for the city picker's CityBean (com.lljjcoder.bean, citypicker), which no registry
 * serves: only the members this app calls.
 */
package com.lljjcoder.bean;

public class CityBean {

    private final String id;
    private final String name;

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The administrative division code, e.g. "320400". */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
