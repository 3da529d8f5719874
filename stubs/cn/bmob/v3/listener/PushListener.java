// Stand-in for the Bmob data SDK's PushListener: answers a push request.
package cn.bmob.v3.listener;

public abstract class PushListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
