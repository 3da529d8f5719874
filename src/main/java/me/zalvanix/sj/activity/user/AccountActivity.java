/*
 * Shows the signed-in user's phone number and email with their verification state, and lets the
 * user verify either one, open the password screen or open the black list. init loads the current
 * user into mUser, renders it with notifyUI, then subscribes to real-time updates; each update
 * replaces mUser and renders again. Phone verification runs as a chain of callbacks: a dialog for
 * the number, an SMS code request, a second dialog for the code, a code check, then a user update.
 * Email verification saves the new address first and asks for the verification mail only after
 * that save succeeds. Both flows write to mUser before the update and put the old values back if
 * the update fails.
 */
package me.zalvanix.sj.activity.user;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.talvitra.klob.sdk.app.IRealTime;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.RuleUtil;
import com.talvitra.klob.sdk.utils.CustomDialog;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 账户管理
 */
@EActivity(R.layout.activity_account)
public class AccountActivity extends BaseActivity implements IRealTime {

    /**
     * AndroidAnnotations binds these views from the layout by matching each field name to a view
     * id.
     */
    @ViewById
    TextView phone, phoneState, email, emailState;
    @ViewById
    RelativeLayout phoneVerify, emailVerify, setPsdLayout, blackListLayout;

    /**
     * Cached by notifyUI and read later by the password click handler, which also passes both
     * flags on to SetPasswordActivity.
     */
    private boolean isPhoneVerified;
    private boolean isEmailVerified;
    /**
     * Replaced by each real-time result; the verify flows change it in place before saving it and
     * restore the old values when the save fails.
     */
    private User mUser;

    @Override
    @AfterViews
    public void init() {
        initTopBarForLeft("账户管理");
        // Must be set before notifyUI, which reads mUser straight away.
        mUser = UserHelper.getCurrentUser();

        notifyUI();
        // Each successful real-time result becomes the new mUser and renders the screen again, so
        // later server changes show up without reopening the screen.
        getRealTimeData();
        initViews();
    }

    @Override
    public void getRealTimeData() {
        mUser.addListener(new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                mUser = user;
                notifyUI();
            }
        }).getRealTime();
    }

    @Override
    public void notifyUI() {
        // Boolean.TRUE.equals treats a null flag as unverified, so a user that never had the field
        // set gets false.
        isPhoneVerified = Boolean.TRUE.equals(mUser.getMobilePhoneNumberVerified());
        isEmailVerified = Boolean.TRUE.equals(mUser.getEmailVerified());

        String p = mUser.getMobilePhoneNumber();
        if (!TextUtils.isEmpty(p)) {
            phone.setText("手机" + p);
        } else {
            phone.setText("验证手机");
        }
        String e = mUser.getEmail();
        if (!TextUtils.isEmpty(e)) {
            email.setText("邮箱" + e);
        } else {
            email.setText("验证邮箱");
        }

        // The verify click handlers are attached only while an item is unverified; a verified row
        // just shows its state label.
        if (isPhoneVerified) {
            phoneState.setText("已验证");
        } else {
            bindPhone();
        }
        if (isEmailVerified) {
            emailState.setText("已验证");
        } else {
            bindEmail();
        }
        // Runs on every render, so the password and black-list handlers are set again each time
        // notifyUI runs.
        bindNotifyPsd();
    }

    private void bindPhone() {
        phoneVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });
    }

    private void bindEmail() {
        emailVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEmail();
            }
        });
    }

    private void bindNotifyPsd() {
        setPsdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen is reachable only when at least one of phone or email is
                // verified.
                if (!isEmailVerified && !isPhoneVerified) {
                    ShowToast("未验证手机邮箱，不可以修改密码");
                } else {
                    SetPasswordActivity_.intent(mContext)
                            .isEmailVerified(isEmailVerified)
                            .isPhoneVerified(isPhoneVerified)
                            .start();
                    in();
                }
            }
        });

        blackListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity_.intent(mContext).type(UserListActivity.BLACK).start();
                in();
            }
        });
    }

    // 验证手机
    private void verifyPhone() {
        // Null-safe check: a null flag counts as unverified and opens the number dialog.
        if (mUser.getMobilePhoneNumberVerified() != null && mUser.getMobilePhoneNumberVerified()) {
            ShowToast("手机已验证");
        } else {
            CustomDialog.dialogWithEditext(mContext, "验证手机", new CustomDialog.EditListener() {
                @Override
                public void onShow(AlertDialog dialog) {

                }

                @Override
                public void onText(final String text) {
                    L.e(TAG, text);
                    // The number's format is checked locally first; an invalid entry shows a
                    // format error and sends no SMS request.
                    if (RuleUtil.isMobileNO(text)) {
                        BmobSMS.requestSMSCode(mContext, text, "default", new RequestSMSCodeListener() {

                            @Override
                            public void done(Integer smsId, BmobException e) {
                                // The code dialog opens only once the SMS was sent.
                                if (e != null) {
                                    ShowToast("验证码发送失败");
                                    return;
                                }
                                CustomDialog.dialogWithEditext(mContext, "请填入验证码", new CustomDialog.EditListener() {
                                    @Override
                                    public void onShow(AlertDialog dialog) {

                                    }

                                    @Override
                                    public void onText(String smsCode) {
                                        L.e(TAG, smsCode);
                                        // text is the phone number from the first dialog. It is
                                        // final so these nested callbacks can check the code
                                        // against it and later store it on the user.
                                        BmobSMS.verifySmsCode(mContext, text, smsCode, new VerifySMSCodeListener() {
                                            @Override
                                            public void done(BmobException ex) {
                                                if (ex == null) {
                                                    // The previous number is kept so the in-memory user
                                                    // can be restored if the server rejects the update.
                                                    final String oldPhone = mUser.getMobilePhoneNumber();
                                                    mUser.setMobilePhoneNumber(text);
                                                    mUser.setMobilePhoneNumberVerified(true);
                                                    mUser.update(mContext, new SimpleUpdateListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Re-fetching after a successful save makes the
                                                            // screen show the server's copy of the user instead
                                                            // of the locally changed object.
                                                            getRealTimeData();// 重新获取本地用户的信息
                                                            ShowToast("验证成功");
                                                        }

                                                        @Override
                                                        public void onFailure(int code, String msg) {
                                                            super.onFailure(code, msg);
                                                            // Rolls mUser back so it no longer reports a number
                                                            // or verification that the server did not accept.
                                                            mUser.setMobilePhoneNumber(oldPhone);
                                                            mUser.setMobilePhoneNumberVerified(false);
                                                            // Error 209 is shown as the number already belonging
                                                            // to another account; other codes as a failed check.
                                                            if (code == 209) {
                                                                ShowToast("手机已验证其他账号");
                                                            } else {
                                                                ShowToast("验证失败");
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Any failed code check shows the same message as
                                                    // error 209; the actual error code and message go
                                                    // only to the log.
                                                    ShowToast("手机已验证其他账号");
                                                    Log.i("smile",
                                                            "验证失败：code =" + ex.getErrorCode() + ",msg = "
                                                                    + ex.getLocalizedMessage());
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        ShowToast("格式错误");
                    }
                }
            });

        }
    }

    /**
     * Only an address that passes the format check is saved, and the verification mail is
     * requested only after that save succeeds.
     */
    private void verifyEmail() {
        if (mUser.getEmailVerified() != null && mUser.getEmailVerified()) {
            ShowToast("邮箱已验证");
        } else {
            CustomDialog.dialogWithEditext(mContext, "验证邮箱", new CustomDialog.EditListener() {
                @Override
                public void onShow(AlertDialog dialog) {

                }

                @Override
                public void onText(final String text) {
                    L.e(TAG, text);

                    if (RuleUtil.isEmail(text)) {
                        // The previous address is kept so it can be restored on mUser if the
                        // update fails.
                        final String oldEmail = mUser.getEmail();
                        mUser.setEmail(text);
                        mUser.update(mContext, new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                // The verification mail goes to the address just saved, and the
                                // success toast names that address so the user knows where to
                                // look.
                                BmobUser.requestEmailVerify(mContext, text, new EmailVerifyListener() {
                                    @Override
                                    public void onSuccess() {
                                        ShowToast("请求验证邮件成功，请到" + text + "邮箱中进行激活。");
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        ShowToast("请求验证邮件失败");
                                        L.e(TAG, code, msg);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Restores the old address so mUser matches what the server still
                                // holds.
                                mUser.setEmail(oldEmail);
                                // Error 203 is reported as the address being taken by another
                                // account.
                                if (code == 203) {
                                    ShowToast("邮箱已验证其他账号");
                                } else {
                                    ShowToast("更新信息失败。请检查网络~");
                                }
                            }
                        });
                    } else {
                        ShowToast("格式错误");
                    }
                }
            });
        }
    }
}
