// Stand-in for the Bmob data SDK's RequestSMSCodeListener: answers BmobSMS.requestSMSCode with the sms id.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class RequestSMSCodeListener {
    public abstract void done(Integer smsId, BmobException e);
}
