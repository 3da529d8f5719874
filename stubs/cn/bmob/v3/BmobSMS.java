// Stand-in for the Bmob data SDK's BmobSMS: no message is sent; the code is made, logged (tag BmobSMS) and kept
// by the in-process server, which verifies it for real.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

public class BmobSMS {

    /**
     * template is ignored here; the SDK chooses the SMS text by it.
     */
    public static void requestSMSCode(Context context, String phone, String template, final RequestSMSCodeListener listener) {
        Integer id = null;
        BmobException error = null;
        try {
            id = LocalServer.get(context).requestSms(phone);
        } catch (BmobException e) {
            error = e;
        }
        final Integer smsId = id;
        final BmobException e = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                listener.done(smsId, e);
            }
        });
    }

    public static void verifySmsCode(Context context, String phone, String code, final VerifySMSCodeListener listener) {
        BmobException error = null;
        try {
            LocalServer.get(context).verifySms(phone, code);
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
