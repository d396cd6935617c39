/*
 * Stand-in for the city picker's OnCityItemClickListener (com.lljjcoder.Interface, citypicker),
 * which no registry serves: only the members this app overrides.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /** A choice was made; district is null when the wheel type stops at the city. */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
