// Stand-in for the Bmob data SDK's ResetPasswordByEmailListener: answers BmobUser.resetPasswordByEmail.
package cn.bmob.v3.listener;

public abstract class ResetPasswordByEmailListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
