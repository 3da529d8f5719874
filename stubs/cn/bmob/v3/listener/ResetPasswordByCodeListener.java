// Stand-in for the Bmob data SDK's ResetPasswordByCodeListener: answers BmobUser.resetPasswordBySMSCode.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class ResetPasswordByCodeListener {
    public abstract void done(BmobException e);
}
