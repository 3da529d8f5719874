/*
 * Lets the current user reset the password by SMS code or by email, offering only the channels
 * that the launching intent marks as verified. init reads the current user, shows the email and
 * phone radio buttons according to the extras, and keeps the choice in isPhone, which the radio
 * listener and the submit button share. In phone mode the first submit with an empty code box
 * requests an SMS code. Once a code is typed, submit asks for confirmation before resetPwdByPhone
 * checks the new password, resets it, logs out and opens the login screen. In email mode submit
 * goes straight to requesting a reset email.
 */
package me.zalvanix.sj.activity.user;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;

import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.widget.DialogUtils;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ActivityBase;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 设置新密码
 */
@EActivity(R.layout.activity_set_password)
public class SetPasswordActivity extends ActivityBase {

    @ViewById TextView newPassword, confirmPassword;
    @ViewById Button submitBtn;
    @ViewById RadioGroup radiogroup;
    @ViewById RadioButton emailBtn, phoneBtn;
    @ViewById EditText code;
    /**
     * These extras decide which channels appear; with both false, both buttons and the phone
     * layout are hidden and isPhone stays false, so submit takes the email path.
     */
    @Extra boolean isEmailVerified, isPhoneVerified;
    @ViewById LinearLayout phoneLayout;
    /**
     * smsCode is read from the code box when submit is tapped and used later by resetPwdByPhone,
     * after the confirmation dialog.
     */
    String smsCode, newPwd, confirmPwd;
    private User mUser;
    /**
     * True while phone mode is selected; it starts true only when isPhoneVerified is set, and
     * after that the radio listener sets it.
     */
    private boolean isPhone;

    void submit(boolean isPhone) {
        if (isPhone) resetPwdByPhone();
        else resetPwdByEmail();
    }

    /**
     * 验证码重置密码
     */
    void resetPwdByPhone() {
        newPwd = newPassword.getText().toString();
        confirmPwd = confirmPassword.getText().toString();
        // passwordFormatError shows its own toast and returns true on any problem, so the reset
        // request is sent only when it returns false.
        if (!passwordFormatError(newPwd, confirmPwd)) {
            //let's reset password
            BmobUser.resetPasswordBySMSCode(mContext, smsCode, newPwd, new ResetPasswordByCodeListener() {
                @Override
                public void done(BmobException ex) {
                    // After a successful reset the session is ended and the login screen opened,
                    // so the user signs in again with the new password.
                    if (ex == null) {
                        ShowToast("修改密码成功");
                        MyApp.getInstance().logout();
                        startAnimActivity(LoginActivity.class);
                        finish();
                    } else {
                        ShowToast("修改密码失败");
                        Log.i("smile", "验证失败：code =" + ex.getErrorCode() + ",msg = " + ex.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * 邮箱重置密码
     */
    void resetPwdByEmail() {
        // Only a reset email is requested for the user's stored address; the password is changed
        // outside the app, so this path does not log out.
        BmobUser.resetPasswordByEmail(mContext, mUser.getEmail(), new ResetPasswordByEmailListener() {
            @Override
            public void onSuccess() {
                ShowToast("请求验证邮件成功，请到" + mUser.getEmail() + "邮箱中进行修改密码。");
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("请求验证邮件失败");
                L.e(TAG, code, msg);
            }
        });
    }

    @AfterViews @Override public void init() {
        mUser = UserHelper.getCurrentUser();
        initTopBarForLeft("修改密码");
        L.e(TAG, isEmailVerified + "     isEmailVerified");
        L.e(TAG, isPhoneVerified + "     isPhoneVerified");
        // When both extras are true, the email block checks its button first and the phone block
        // then checks the phone button, so phone mode wins and isPhone is true.
        phoneBtn.setChecked(isPhoneVerified);
        if (isEmailVerified) {
            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setChecked(true);
        } else emailBtn.setVisibility(View.GONE);

        if (isPhoneVerified) {
            isPhone = true;
            phoneBtn.setVisibility(View.VISIBLE);
            phoneBtn.setChecked(true);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
            phoneBtn.setVisibility(View.GONE);
        }
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                L.e(TAG, checkedId);
                L.e(TAG, R.id.phoneBtn);
                // Recomputed on every change from the checked button id; the code entry layout is
                // shown only for the phone choice.
                isPhone = checkedId == R.id.phoneBtn;
                if (isPhone) {
                    phoneLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneLayout.setVisibility(View.GONE);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (isPhone) {
                    smsCode = code.getText().toString();
                    // An empty code box makes this tap request a code for the user's stored phone
                    // number; a later tap with a code typed opens the confirmation dialog instead.
                    if (TextUtils.isEmpty(smsCode))
                        BmobSMS.requestSMSCode(mContext, mUser.getMobilePhoneNumber(), "default", new RequestSMSCodeListener() {
                            @Override public void done(Integer smsId, BmobException ex) {
                                if (ex == null) ShowToast("验证码已发送");
                                else ShowToast("验证码发送失败");
                            }
                        });
                    else popDialog();
                } else submit(false);
            }
        });
    }

    @Override public void bindEvent() {
        super.bindEvent();
    }

    /**
     * 验证数据格式是否正确
     */
    boolean passwordFormatError(String newPwd, String confirmPwd) {
        // Checks run in order and stop at the first failure: "abc12" twice passes the match check
        // but fails the six-character minimum, and 65 characters fails the 64 maximum.
        boolean isError = true;
        if (TextUtils.isEmpty(newPwd)) {
            ShowToast("新密码不能为空");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ShowToast("确认密码不能为空");
        } else if (!newPwd.equals(confirmPwd)) {
            ShowToast("两次密码输入不一致");
        } else if (newPwd.length() < RegisterActivity.PSD_LEAST_NUM) {
            ShowToast("密码不能少于6位");
        } else if (newPwd.length() > 64) {
            ShowToast("密码不能大于64位");
        } else {
            isError = false;
        }
        return isError;
    }

    private void popDialog() {
        DialogUtils.showSelectDialog(mContext, "修改密码", "修改密码后需要重新登录",
                new DialogUtils.ConfirmListener() {
                    @Override public void onClick() {
                        // isPhone is read when the user confirms, not when the dialog opens.
                        submit(isPhone);
                    }
                });
    }
}
