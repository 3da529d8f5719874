package me.zalvanix.sj.components.listener;

import me.zalvanix.sj.model.local.DMessage;

public interface PushMsgHandler {
    void onMessage(int messageType, int unReadNumber);

    void onRead(int messageType);

    void onNumberChange(int number);

    void onAdd(DMessage msg, int unReadNumber);
}
