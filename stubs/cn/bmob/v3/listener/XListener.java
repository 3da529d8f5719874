// Stand-in for the Bmob data SDK's XListener: (obfuscated internal) answers a raw request sent through requestmanager.of.
package cn.bmob.v3.listener;

import com.b.a.V;

public interface XListener {
    void onSuccess(V response);

    void onFailure(int code, String msg);
}
