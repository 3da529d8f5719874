// Stand-in for the Bmob data SDK's SaveListener: answers save/signUp; onFinish follows either outcome.
package cn.bmob.v3.listener;

public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);

    public void onFinish() {
    }
}
