/*
 * Holds one spec as string fields, an int discount_day and a boolean isSelected; only those last
 * two start with non-null defaults, 0 and false.
 */
package com.lorvatro.lianairiji.util.entity;

/**
 * One VIP or recharge spec from the server; isSelected marks the spec picked in the list.
 */
public class VipGuiGeEntity {
    String id;
    String title;
    String alt;
    String type;
    /**
     * price is text, so any total or comparison needs it parsed; as strings, "10.00" and "10" are
     * not equal.
     */
    String price;
    String label;
    String num;
    String method;
    String entity;
    /**
     * Stays 0 when the setter never runs.
     */
    int discount_day;
    /**
     * Setting one spec's flag does not touch other specs, so keeping a single selection in a list
     * means clearing the rest.
     */
    boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public int getDiscount_day() {
        return discount_day;
    }

    public void setDiscount_day(int discount_day) {
        this.discount_day = discount_day;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
