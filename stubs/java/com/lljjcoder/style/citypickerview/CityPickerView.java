/*
 * Stand-in for the city picker's CityPickerView (com.lljjcoder.style.citypickerview, citypicker),
 * which no registry serves: only the members this app calls. Instead of the wheel it shows an
 * AlertDialog list of "province city" choices from a short built-in list of real divisions and
 * their GB/T 2260 codes.
 */
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    private static final ProvinceBean[] PROVINCES = {
            new ProvinceBean("320000", "江苏省",
                    new CityBean("320100", "南京市"),
                    new CityBean("320400", "常州市"),
                    new CityBean("320500", "苏州市")),
            new ProvinceBean("330000", "浙江省",
                    new CityBean("330100", "杭州市"),
                    new CityBean("330200", "宁波市"),
                    new CityBean("330300", "温州市")),
            new ProvinceBean("440000", "广东省",
                    new CityBean("440100", "广州市"),
                    new CityBean("440300", "深圳市"),
                    new CityBean("440400", "珠海市")),
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        if (context == null) {
            throw new IllegalStateException("CityPickerView.init(context) was not called");
        }
        final List<ProvinceBean> provinces = new ArrayList<>();
        final List<CityBean> cities = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int checked = -1;
        for (ProvinceBean province : PROVINCES) {
            for (CityBean city : province.getCityList()) {
                if (checked < 0 && matches(province.getName(), config.getDefaultProvinceName())
                        && matches(city.getName(), config.getDefaultCityName())) {
                    checked = labels.size();
                }
                provinces.add(province);
                cities.add(city);
                labels.add(province.getName() + " " + city.getName());
            }
        }
        ListAdapter adapter;
        if (config.getCustomItemLayout() != 0 && config.getCustomItemTextViewId() != 0) {
            adapter = new ArrayAdapter<>(context, config.getCustomItemLayout(),
                    config.getCustomItemTextViewId(), labels);
        } else {
            adapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_single_choice, labels);
        }
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setSingleChoiceItems(adapter, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        // A tap reports the choice at once and closes the dialog. The real picker
                        // instead waits for its confirm button, so there is no way here to change
                        // the highlighted row before confirming.
                        listener.onSelected(provinces.get(which), cities.get(which), null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private static boolean matches(String name, String wanted) {
        return !TextUtils.isEmpty(wanted) && name.startsWith(wanted);
    }
}
