// Stand-in for Bmob IM's MsgTag: the "tag" of an IM push that is not a chat message (a chat message has "").
package cn.bmob.im.inteface;

public interface MsgTag {
    String ADD_CONTACT = "add";
    String READED = "readed";
}
