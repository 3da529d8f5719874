/*
 * Serializable holder for a delivery contact: recipient name, phone number, a region-level address
 * and a detailed address. Being Serializable lets it be stored inside the user record instead of
 * its own table. Every field stays null until it is set.
 */
package me.zalvanix.sj.model.bmob;

import java.io.Serializable;

/**
 * 收货地址，作为 User 的字段保存，不单独建表
 */
public class ShippingAddress implements Serializable {

    private String name;
    private String tel;
    private String address;
    private String detailAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
