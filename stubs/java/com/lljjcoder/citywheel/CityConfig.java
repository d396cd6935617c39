/*
 * Stand-in for the city picker's CityConfig and its Builder (com.lljjcoder.citywheel, citypicker),
 * which no registry serves: only the members this app calls. The settings that only shape the
 * original wheel (visible rows, cyclic wheels) are accepted and have no effect on the list dialog.
 */
package com.lljjcoder.citywheel;

public class CityConfig {

    /** Which levels are picked; the app only picks province and city. */
    public enum WheelType {
        PRO_CITY
    }

    private final String title;
    private final String defaultProvinceName;
    private final String defaultCityName;
    private final int customItemLayout;
    private final int customItemTextViewId;

    private CityConfig(Builder builder) {
        title = builder.title;
        defaultProvinceName = builder.province;
        defaultCityName = builder.city;
        customItemLayout = builder.customItemLayout;
        customItemTextViewId = builder.customItemTextViewId;
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public int getCustomItemLayout() {
        return customItemLayout;
    }

    public int getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public static class Builder {
        private String title = "";
        private String province = "";
        private String city = "";
        private int customItemLayout;
        private int customItemTextViewId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        /** Preselects the first province whose name starts with this text. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        /** Preselects, within that province, the first city whose name starts with this text. */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /** Accepted; the built-in list stops at the city, so no district is preselected. */
        public Builder district(String district) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            return this;
        }

        /** Row layout of the list; 0 keeps the platform's single-choice row. */
        public Builder setCustomItemLayout(int layoutId) {
            this.customItemLayout = layoutId;
            return this;
        }

        /** The TextView inside the custom row layout that shows the name. */
        public Builder setCustomItemTextViewId(int textViewId) {
            this.customItemTextViewId = textViewId;
            return this;
        }

        /** Accepted; the built-in list holds no Hong Kong, Macao or Taiwan entries. */
        public Builder setShowGAT(boolean showGAT) {
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
