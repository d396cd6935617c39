/*
 * Stand-in for the city picker's ProvinceBean (com.lljjcoder.bean, citypicker), which no registry
 * serves: only the members this app calls, plus the cities the picker lists under it.
 */
package com.lljjcoder.bean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProvinceBean {

    private final String id;
    private final String name;
    private final List<CityBean> cityList;

    public ProvinceBean(String id, String name, CityBean... cities) {
        this.id = id;
        this.name = name;
        this.cityList = Collections.unmodifiableList(Arrays.asList(cities));
    }

    /** The administrative division code, e.g. "320000". */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }
}
