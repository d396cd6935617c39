/*
 * Holds one gift as eleven string fields set one by one; getters exist only for id, name, img,
 * gif, buy_coin_number and add_time.
 */
package com.lorvatro.lianairiji.util.gift;

/**
 * One gift of the gift shop or of the received gift list.
 */
public class GiftEntity {
    String id;
    String name;
    String img;
    /**
     * svga and gif are separate text fields; only gif has a getter.
     */
    String svga;
    String gif;
    /**
     * coin_number and buy_coin_number are distinct text fields, so a price check must pick the
     * right one and parse it first.
     */
    String coin_number;
    String buy_coin_number;
    String money;
    /**
     * sort is text, so ordering by it as a string would put "10" before "2".
     */
    String sort;
    String status;
    String add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSvga(String svga) {
        this.svga = svga;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setCoin_number(String coin_number) {
        this.coin_number = coin_number;
    }

    public String getBuy_coin_number() {
        return buy_coin_number;
    }

    public void setBuy_coin_number(String buy_coin_number) {
        this.buy_coin_number = buy_coin_number;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
