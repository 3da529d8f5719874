/*
 * Requests an SMS verification code for a phone number the user types and, once the request
 * succeeds, opens SmsLoginActivity with that number so the code can be entered there. The number
 * is checked with RuleUtil.isMobileNO before anything is sent, so a malformed number only shows a
 * format toast.
 */
package me.zalvanix.sj.activity.user;

import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;

import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.RuleUtil;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 获取短信验证码
 */
@EActivity(R.layout.activity_phone_login)
public class SmsCodeActivity extends BaseActivity {

    @ViewById EditText phone;
    @ViewById TextView sendMessage;

    @Click(R.id.sendMessage) void sendMessage() {
        final String phonenum = phone.getText().toString();
        if (RuleUtil.isMobileNO(phonenum))
            BmobSMS.requestSMSCode(mContext, phonenum, "default", new RequestSMSCodeListener() {
                @Override
                public void done(Integer smsId, BmobException ex) {
                    if (ex == null) {//验证码发送成功
                        L.e("smile", "短信id：" + smsId);//用于查询本次短信发送详情
                        // The number travels as the phoneNum extra because the next screen reuses
                        // this layout and its input box holds the code instead.
                        SmsLoginActivity_.intent(mContext).phoneNum(phonenum).start();
                        in();
                    } else {
                        // A failed request is only logged; no toast is shown and the user stays on
                        // this screen.
                        L.e("smile", "验证失败：code =" + ex.getErrorCode() + ",msg = " + ex.getLocalizedMessage());
                    }
                }
            });
        else ShowToast("格式错误");
    }

    @AfterViews @Override public void init() {
        initTopBarForLeft("获取验证码");
        // The layout is shared with SmsLoginActivity, so the hint is set here to ask for a phone
        // number.
        phone.setHint("请输入手机号");
    }

}
