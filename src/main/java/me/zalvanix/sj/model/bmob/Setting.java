/*
 * Holds app-wide switches and limits, the experience thresholds that User.getVipGrade reads
 * through MyApp.getSetting(), and a customer-service User built on demand. The constructor sets
 * every default and a fixed object id. getCustomer and wrapMsg both pick the service nickname from
 * the current user's gender: gender 0 gets one name, any other value the other. A chat message
 * from the service account therefore shows the same name as its profile.
 */
package me.zalvanix.sj.model.bmob;

import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v4.KObject;

import java.io.Serializable;

import me.zalvanix.sj.business.UserHelper;

public class Setting extends KObject implements Serializable {
    public static final String SETTING = "Setting";
    /**
     * The constructor sets each Boolean flag, so they start non-null; their setters accept null.
     */
    private Boolean enableWaterMark;
    private int commentLimit;
    private Boolean enableSms;
    private Boolean enableThird;
    private User customer;
    private Boolean enableCustomer;
    private Boolean enableSex;
    private int[] expGrades;

    public Setting() {
        this.enableWaterMark = false;
        this.enableSex = false;
        this.commentLimit = 200;
        this.enableSms = true;
        this.enableThird = false;
        this.enableCustomer = true;
        // Every new instance carries this same object id, so each one points at one stored record.
        setObjectId("dc5d83c63e");
        // Experience threshold of each of the 12 grades: 2^i + 10i + 5
        expGrades = new int[12];
        // Worked thresholds: i=0 gives 1+0+5=6, i=1 gives 2+10+5=17, i=2 gives 4+20+5=29, and i=11
        // gives 2048+110+5=2163. The values rise steadily, which getVipGrade's first-match scan
        // relies on.
        for (int i = 0; i < 12; i++) {
            expGrades[i] = (int) Math.pow(2, i) + i * 10 + 5;
        }
    }

    public int[] getExpGrades() {
        return expGrades;
    }

    public void setExpGrades(int[] expGrades) {
        this.expGrades = expGrades;
    }

    public Boolean getEnableCustomer() {
        return enableCustomer;
    }

    public void setEnableCustomer(Boolean enableCustomer) {
        this.enableCustomer = enableCustomer;
    }

    public Boolean getEnableWaterMark() {
        return enableWaterMark;
    }

    public void setEnableWaterMark(Boolean enableWaterMark) {
        this.enableWaterMark = enableWaterMark;
    }

    public User getCustomer() {
        // The customer is created on first use with a fixed object id, unless setCustomer supplied
        // one.
        if (customer == null) {
            customer = new User();
            customer.setObjectId("a2fda0bd0d");
        }
        // The nickname is rewritten on every call, even for a customer passed to setCustomer, so
        // it always follows the current user's gender.
        if (UserHelper.getCurrentUser().getGender() == 0) {
            customer.setNick("客服小花");
        } else {
            customer.setNick("客服小春");
        }
        return customer;
    }

    public void setCustomer(User customer) {
        this.customer = customer;
    }

    public Boolean getEnableThird() {
        return enableThird;
    }

    public void setEnableThird(Boolean enableThird) {
        this.enableThird = enableThird;
    }

    @Override
    public String toString() {
        // enableSex and expGrades are not included in this text.
        return "Setting{" +
                "commentLimit=" + commentLimit +
                ", enableSms=" + enableSms +
                ", enableThird=" + enableThird +
                ", customer=" + customer +
                ", enableCustomer=" + enableCustomer +
                ", enableWaterMark=" + enableWaterMark +
                '}';
    }

    public Boolean getEnableSms() {
        return enableSms;
    }

    public void setEnableSms(Boolean enableSms) {
        this.enableSms = enableSms;
    }

    public BmobMsg wrapMsg(BmobMsg msg) {
        // Only messages whose belong id equals the customer's object id are renamed; other
        // messages come back unchanged. getCustomer runs here, so it may create the customer
        // first.
        if (msg.getBelongId().equals(getCustomer().getObjectId())) {
            if (UserHelper.getCurrentUser().getGender() == 0) {
                msg.setBelongNick("客服小花");
            } else
                msg.setBelongNick("客服小春");
        }
        return msg;
    }

    public int getCommentLimit() {
        return commentLimit;
    }

    public Boolean getEnableSex() {
        return enableSex;
    }

    public void setEnableSex(Boolean enableSex) {
        this.enableSex = enableSex;
    }

    public void setCommentLimit(int commentLimit) {
        this.commentLimit = commentLimit;
    }
}
