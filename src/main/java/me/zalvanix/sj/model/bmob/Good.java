/*
 * Store item read from the server: title, url, img, price and stock. It is Serializable, so
 * StoreFragment can put it in a Bundle.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v4.KObject;

import java.io.Serializable;

/**
 * 积分商城的商品
 */
public class Good extends KObject implements Serializable {

    private String title;
    private String url;
    private String img;
    private int price;
    private int stock;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public int getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }
}
