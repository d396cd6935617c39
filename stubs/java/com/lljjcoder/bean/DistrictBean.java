/*
 * Stand-in for the city picker's DistrictBean (com.lljjcoder.bean, citypicker), which no registry
 * serves: only the members this app calls. The app picks province and city only, so the picker
 * hands back no district.
 */
package com.lljjcoder.bean;

public class DistrictBean {

    private final String id;
    private final String name;

    public DistrictBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
