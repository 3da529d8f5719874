// Stand-in for the Bmob data SDK's LogInListener: answers loginByAccount/loginBySMSCode (user or exception).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
