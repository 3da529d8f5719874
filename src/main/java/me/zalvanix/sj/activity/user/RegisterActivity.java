/*
 * Collects a username, a password and its confirmation, an optional phone number and an invitation
 * code, checks them on the device, creates the account with Bmob, then stores the device's
 * location on the new user before opening the main screen. The register button runs register(),
 * which stops at the first failing check with a toast; otherwise it shows a progress dialog and
 * calls signUp. signUp's success callback closes the dialog, binds the push installation,
 * broadcasts a finish intent and asks LocationProvider for a fix. Every location-update path ends
 * in UserHelper.goMain with the invitation text. The dialog field is created only in register(),
 * so signUp needs a prior register() call for its callbacks to have a dialog to cancel.
 */
package me.zalvanix.sj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.listener.SaveListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talvitra.klob.sdk.util.RuleUtil;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseLoginActivity;
import me.zalvanix.sj.activity.WebActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.sdkui.baidu.provider.LocationProvider;
import me.zalvanix.sj.utils.L;

public class RegisterActivity extends BaseLoginActivity {
    /**
     * Minimum username length checked in register(); a two-character name such as "ab" is rejected
     * with the too-short toast.
     */
    public static final int LEAST_NUM = 3;
    /**
     * Minimum password length; SetPasswordActivity reuses it, so a five-character password fails
     * on both screens.
     */
    public static final int PSD_LEAST_NUM = 6;
    private EditText mUserNameEdit, mPsdEdit, mPsdConfirmEdit, mPhoneEdit;
    private Button mRegisterBtn;
    private TextView mCopyrightText;
    private EditText mInvitationCode;
    /**
     * Progress dialog shared between register() and signUp's callbacks; it stays null until the
     * first register() call that passes every check.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews already attaches both click listeners, which is why bindEvent has nothing to
        // add.
        initViews();
        init();
        bindEvent();
    }

    @Override
    public void initViews() {
        initTopBarForLeft("注册");
        mUserNameEdit = (EditText) findViewById(R.id.et_username);
        mPsdEdit = (EditText) findViewById(R.id.et_password);
        mPsdConfirmEdit = (EditText) findViewById(R.id.et_password_confirm);
        mPhoneEdit = (EditText) findViewById(R.id.et_phone);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mCopyrightText = (TextView) findViewById(R.id.copyright_text);
        mInvitationCode = (EditText) findViewById(R.id.et_invitation);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                register();
            }
        });
        mCopyrightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "http://apphost.example/terms.html");
                startAnimActivity(intent);
            }
        });
    }

    @Override
    public void bindEvent() {


    }

    /**
     * The checks run in a fixed order and return at the first failure, so an empty username is
     * reported even when the passwords also differ.
     */
    private void register() {
        String name = mUserNameEdit.getText().toString();
        String password = mPsdEdit.getText().toString();
        String pwd_again = mPsdConfirmEdit.getText().toString();
        String phone = mPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ShowToast(R.string.toast_error_username_null);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ShowToast(R.string.toast_error_password_null);
            return;
        }
        // The match check comes before the length checks, so "ab" with a password pair "abc"/"abd"
        // shows the mismatch toast, not the short-username toast.
        if (!pwd_again.equals(password)) {
            ShowToast(R.string.toast_error_comfirm_password);
            return;
        }

        if (name.length() < LEAST_NUM) {
            ShowToast(R.string.toast_error_username_short);
            return;
        }


        if (password.length() < PSD_LEAST_NUM) {
            ShowToast(R.string.toast_error_password_short);
            return;
        }

        // The phone number is optional: an empty field skips the check, while any non-empty value
        // must pass RuleUtil.isMobileNO.
        if (!TextUtils.isEmpty(phone) && !RuleUtil.isMobileNO(phone)) {
            ShowToast(R.string.toast_error_emial);
            return;
        }

        // The dialog cannot be cancelled by the user; only signUp's success or failure callback
        // closes it.
        dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("注册中");
        dialog.setCancelable(false);
        dialog.show();

        signUp(name, password, phone);

    }

    /**
     * 注册
     */
    public void signUp(final String userName, String pwd, final String phone) {
        final User user = new User();
        // The username is stored in lower case while the nickname keeps the typed form, so "Alice"
        // gives username "alice" and nick "Alice".
        user.setUsername(userName.toLowerCase());//设置用户名
        user.setPassword(pwd);//设置密码
        if (!TextUtils.isEmpty(phone)) {
            user.setMobilePhoneNumber(phone);
        }
        user.setSignature("这个家伙很懒，什么也不说。。。");
        user.setDeviceType("android");
        user.setNick(userName);
        user.setAddress("");
        user.setExp(0);
        user.setPunchTime(0);
        user.setSignature("");
        user.setVersionCode("1.6.1");
        // Stores this device's Bmob installation id on the user record.
        user.setInstallId(BmobInstallation.getInstallationId(mContext));
        user.signUp(mContext, new SaveListener() {
            @Override
            public void onSuccess() {
                // Disables the button so another tap cannot start a second sign-up after this one
                // has succeeded.
                mRegisterBtn.setEnabled(false);

                dialog.cancel();

                ShowToast("注册成功,正在载入数据请稍候");

                // user.getUsername() returns the lower-cased name set above, so the installation
                // is bound under that form.
                mUserManager.bindInstallationForRegister(user.getUsername());

                // Broadcasts the "register.success.finish" action for any receiver registered for
                // it.
                sendBroadcast(new Intent("register.success.finish"));
                // The location step, and with it the move to the main screen, runs only when
                // UserHelper reports a current user.
                if (UserHelper.getCurrentUser() != null) {
                    final User user = UserHelper.getCurrentUser();
                    user.setMobilePhoneNumber(phone);

                    LocationProvider provider = new LocationProvider(mContext);
                    provider.requestLocation(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation bdLocation) {
                            // BmobGeoPoint takes longitude first, then latitude.
                            final BmobGeoPoint geoPoint = new BmobGeoPoint(bdLocation.getLongitude(), bdLocation.getLatitude());
                            final BmobGeoPoint currentPoint = user.getLocation();
                            // When a location is already stored, it is replaced only if either
                            // coordinate differs; a fix identical to the stored point leaves it
                            // unchanged.
                            if (currentPoint != null) {
                                if (currentPoint.getLatitude() != geoPoint.getLatitude() ||
                                        currentPoint.getLongitude() != geoPoint.getLongitude()) {
                                    user.setLocation(geoPoint);
                                }

                                if (!TextUtils.isEmpty(bdLocation.getProvince()) && !TextUtils.isEmpty(bdLocation.getCity())) {
                                    // Province and city are joined with no separator, for example
                                    // "Guangdong" + "Shenzhen" gives "GuangdongShenzhen".
                                    user.setPrivateAddress(bdLocation.getProvince() + bdLocation.getCity());
                                    L.i(TAG, "定位成功");
                                }

                                // signUp set the address to "", so a new account takes the private
                                // address here whenever province and city were both present.
                                if (TextUtils.isEmpty(user.getAddress()))
                                    user.setAddress(user.getPrivateAddress());

                                user.update(mContext, new SimpleUpdateListener() {
                                    @Override
                                    public void onSuccess() {

                                        // Both branches go on to the main screen; a failed update
                                        // is told and the location is left unsaved.
                                        updateUserInfos();

                                        UserHelper.goMain(mContext, mInvitationCode.getText().toString());

                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        ShowToast("更新信息失败。请检查网络~");
                                        UserHelper.goMain(mContext, mInvitationCode.getText().toString());
                                    }
                                });
                            } else {
                                // With no stored location, the new point is saved directly; this
                                // path leaves the address and the private address untouched.
                                user.setLocation(geoPoint);
                                user.update(mContext, new SimpleUpdateListener() {
                                    @Override
                                    public void onSuccess() {

                                        updateUserInfos();

                                        UserHelper.goMain(mContext, mInvitationCode.getText().toString());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        ShowToast("更新信息失败。请检查网络~");
                                        UserHelper.goMain(mContext, mInvitationCode.getText().toString());
                                    }
                                });
                            }
                        }
                    }, 0);

                    // This update is sent as soon as the location request has been made, carrying
                    // the phone number set above, separately from the updates inside the location
                    // callback.
                    user.update(mContext);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                // 203 and 301 are the phone-specific failures and 202 a taken username. Every other
                // code is reported as a failed sign-up.
                if (errorCode == 203) {
                    ShowToast(phone + " 已被注册，请输入其他手机号码");
                } else if (errorCode == 301) {
                    ShowToast(phone + " 手机无效");
                } else if (errorCode == 202) {
                    ShowToast("用户名已存在");
                } else {
                    ShowToast("注册失败");
                }
                // The dialog is cancelled on every failure code and the button stays enabled, so
                // the user can edit the fields and try again.
                dialog.cancel();
                com.talvitra.klob.sdk.util.L.e(TAG, errorCode, msg);
            }
        });
    }
}
