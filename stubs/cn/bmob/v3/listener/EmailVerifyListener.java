// Stand-in for the Bmob data SDK's EmailVerifyListener: answers BmobUser.requestEmailVerify.
package cn.bmob.v3.listener;

public abstract class EmailVerifyListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
