/*
 * Order record holding name, tel, address, detailAddress, goodName, a pointer to the Good and the
 * user. Every field has a setter, and only good can be read back.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 订单，经 User 的 orders 关联
 */
public class Order extends BmobObject {

    private String name;
    private String tel;
    private String address;
    private String detailAddress;
    private String goodName;
    /**
     * PersionalOrderFragment queries with include("good"), so getGood() on its results has the
     * good's data.
     */
    private Good good;
    private User user;

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public Good getGood() {
        return good;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
