// Stand-in for Bmob IM's OnReceiveListener: answers BmobChatManager.createReceiveMsg.
package cn.bmob.im.inteface;

import cn.bmob.im.bean.BmobMsg;

public interface OnReceiveListener {
    void onSuccess(BmobMsg msg);

    void onFailure(int code, String msg);
}
