// Stand-in for Bmob IM's EventListener: a screen that wants IM events as the push receiver parses them.
package cn.bmob.im.inteface;

import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;

public interface EventListener {
    void onMessage(BmobMsg message);

    void onReaded(String conversationId, String msgTime);

    void onNetChange(boolean isNetConnected);

    void onAddUser(BmobInvitation invite);

    void onOffline();
}
