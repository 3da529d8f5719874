// Stand-in for the Bmob data SDK's BmobUser: rows of _User with a unique username, email and phone; sign-up,
// log-in (by account or SMS code), the current user kept across restarts, mail and SMS password resets.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public Boolean getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void signUp(Context context, SaveListener listener) {
        try {
            // In this stub the _User row is created through LocalServer before signUp returns, and
            // only the listener call is posted. The SDK sends sign-up to Bmob's cloud
            // asynchronously.
            saved(LocalServer.get(context).signUp(Codec.body(this)));
            done(listener, null);
        } catch (BmobException e) {
            done(listener, e);
        }
    }

    public static <T> T getCurrentUser(Context context, Class<T> c) {
        return Codec.fromJson(LocalServer.get(context).currentUser(), c);
    }

    public static void logOut(Context context) {
        LocalServer.get(context).setCurrentUser(null);
    }

    public static <T> void loginByAccount(Context context, String account, String password, LogInListener<T> listener) {
        try {
            loggedIn(LocalServer.get(context).login(account, password), listener, null);
        } catch (BmobException e) {
            loggedIn(null, listener, e);
        }
    }

    public static <T> void loginBySMSCode(Context context, String phone, String code, LogInListener<T> listener) {
        try {
            loggedIn(LocalServer.get(context).loginBySms(phone, code), listener, null);
        } catch (BmobException e) {
            loggedIn(null, listener, e);
        }
    }

    private static <T> void loggedIn(JSONObject row, final LogInListener<T> listener, final BmobException e) {
        Class<?> c = Codec.typeArg(listener, LogInListener.class);
        final T user = row == null ? null : Codec.<T>fromJson(row, c == null ? BmobUser.class : c);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, e);
            }
        });
    }

    public static void requestEmailVerify(Context context, String email, final EmailVerifyListener listener) {
        BmobException error = null;
        try {
            LocalServer.get(context).mail(email, "please verify this address");
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) listener.onSuccess();
                else listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    public static void resetPasswordByEmail(Context context, String email, final ResetPasswordByEmailListener listener) {
        BmobException error = null;
        try {
            LocalServer.get(context).mail(email, "a link to reset your password");
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) listener.onSuccess();
                else listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        });
    }

    public static void resetPasswordBySMSCode(Context context, String code, String newPassword, final ResetPasswordByCodeListener listener) {
        BmobException error = null;
        try {
            LocalServer.get(context).resetPasswordBySms(code, newPassword);
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
