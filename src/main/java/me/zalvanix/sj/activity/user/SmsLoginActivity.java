/*
 * Logs the user in with an SMS code, reusing the phone-login layout so that the input box holds
 * the code while the number comes from the phoneNum extra set by SmsCodeActivity. Tapping
 * sendMessage passes that number and the typed code to BmobUser.loginBySMSCode. A returned user
 * goes to the main screen; otherwise a toast is shown and the error is logged.
 */
package me.zalvanix.sj.activity.user;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.talvitra.klob.sdk.util.L;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** 短信登录 */
@EActivity(R.layout.activity_phone_login)
public class SmsLoginActivity extends BaseActivity {
    @ViewById EditText phone;
    @ViewById TextView sendMessage;
    /**
     * Supplied by the launching intent; the login uses this number, never anything typed on this
     * screen.
     */
    @Extra String phoneNum;
    @Extra int code;

    @Click(R.id.sendMessage) void sendMessage() {
        String text = phone.getText().toString();
        // Only emptiness is checked here; whether the code is right is decided by the login call.
        if (!TextUtils.isEmpty(text)) {
            BmobUser.loginBySMSCode(this, phoneNum, text, new LogInListener<User>() {
                @Override
                public void done(User user, BmobException ex) {
                    // Success is judged by a non-null user; the failure branch reads the
                    // exception's code and message for the log.
                    if (user != null) {
                        UserHelper.goMain(mContext);
                        Log.i("smile", "用户登陆成功");
                    } else {
                        ShowToast("验证失败");
                        L.e("smile", "验证失败：code =" + ex.getErrorCode() + ",msg = " + ex.getLocalizedMessage());
                    }
                }
            });
        } else ShowToast("格式错误");
    }

    @AfterViews @Override public void init() {
        initTopBarForLeft("验证验证码");
        phone.setHint("请输入验证码");
    }

}
