// Stand-in for the Bmob data SDK's VerifySMSCodeListener: answers BmobSMS.verifySmsCode.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class VerifySMSCodeListener {
    public abstract void done(BmobException e);
}
