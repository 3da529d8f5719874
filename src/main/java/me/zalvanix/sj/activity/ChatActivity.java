/*
 * Shows and sends text messages with the user passed in the "user" extra, reading everything from
 * the local message store. While the screen is resumed it sits in MessageReceiver.ehList, so
 * incoming messages, network changes and offline notices reach it; onPause takes it out again.
 * Each refresh re-queries up to mPage and jumps to the end, and pulling down raises mPage to load
 * older messages.
 */
package me.zalvanix.sj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.utils.TimeUtil;
import com.talvitra.klob.sdk.widget.klist.KListView;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.adapter.BaseListAdapter;
import me.zalvanix.sj.components.MessageReceiver;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.FaceTextUtils;

/**
 * 与一个用户的聊天：本地保存的两人消息（新的在下），下拉看更早的消息；打开期间收到的消息即时显示
 */
public class ChatActivity extends ActivityBase implements EventListener, KListView.IXListViewListener {
    private User mUser;
    private KListView mListView;
    private EditText mEditText;
    private ChatAdapter mAdapter;
    /**
     * Page index for queryMessages: 0 when the screen opens or a new intent arrives, and raised by
     * one on each pull-down.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        bindEvent();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 通知栏打开（SINGLE_TOP）时换成新的聊天对象
        setIntent(intent);
        // init resets the page to 0, and Android calls onResume after onNewIntent, so the new
        // conversation is read there.
        init();
    }

    @Override
    public void initViews() {
        mListView = (KListView) findViewById(R.id.chat_list);
        mEditText = (EditText) findViewById(R.id.chat_edit);
        // Only pull-down loading is used, so onLoadMore stays empty.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mAdapter = new ChatAdapter(mContext, new ArrayList<BmobMsg>());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void bindEvent() {
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    public void init() {
        // The chat partner must arrive in the "user" extra; the top bar shows their nick.
        mUser = (User) getIntent().getSerializableExtra("user");
        initTopBarForLeft(mUser.getNick());
        mPage = 0;
        // If the partner is blacklisted, isBlack shows a toast and the screen closes.
        if (isBlack()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageReceiver.ehList.add(this);// 监听推送的消息
        // Opening the conversation clears its unread count before the list is read.
        BmobDB.create(mContext).resetUnread(mUser.getObjectId());
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageReceiver.ehList.remove(this);
    }

    private boolean isBlack() {
        if (BmobDB.create(mContext).isBlackUser(mUser.getObjectId())) {
            ShowToast("对方在你的黑名单中");
            return true;
        }
        return false;
    }

    /**
     * 重新读取会话并滚到最新一条
     */
    private void refresh() {
        // Selecting the position equal to the count scrolls to the end of the list, where the
        // newest message is.
        mAdapter.setList(BmobDB.create(mContext).queryMessages(mUser.getObjectId(), mPage));
        mListView.setSelection(mAdapter.getCount());
    }

    private void sendMessage() {
        String content = mEditText.getText().toString();
        // Input that is only whitespace is rejected, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            ShowToast("请输入内容");
            return;
        }
        // Blacklisted partners cannot be messaged, and isBlack shows the toast.
        if (isBlack()) {
            return;
        }
        BmobMsg msg = BmobMsg.createTextSendMsg(mContext, mUser.getObjectId(), content);
        BmobChatManager.getInstance(mContext).sendTextMessage(mUser, msg);
        mEditText.setText("");
        // The field is cleared and the conversation is re-read from the local store.
        refresh();
    }

    @Override
    public void onRefresh() {
        // 下拉多读一页更早的消息，停在原来的第一条
        int count = mAdapter.getCount();
        mPage++;
        List<BmobMsg> list = BmobDB.create(mContext).queryMessages(mUser.getObjectId(), mPage);
        mAdapter.setList(list);
        mListView.stopRefresh();
        // Older messages are placed above the rows already shown, so the first old row sits at
        // list.size() - count. With 10 rows shown and 20 returned, the selection goes to row 10.
        mListView.setSelection(list.size() - count);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onMessage(BmobMsg message) {
        // 消息已由接收方存入本地；只有这个会话的消息要在这里显示
        if (mUser.getObjectId().equals(message.getBelongId())) {
            // The conversation is on screen, so its new message is marked read right away.
            BmobDB.create(mContext).resetUnread(mUser.getObjectId());
            refresh();
        }
    }

    @Override
    public void onReaded(String conversationId, String msgTime) {
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // Only a lost connection is announced; reconnecting shows nothing.
        if (!isNetConnected) {
            ShowToast(R.string.network_tips);
        }
    }

    @Override
    public void onAddUser(BmobInvitation invite) {
    }

    @Override
    public void onOffline() {
        // The account was signed in on another device, so the blocking dialog logs out and returns
        // to the login page.
        showOfflineDialog(this);
    }

    /**
     * 对方的消息头像在左，自己的在右
     */
    private class ChatAdapter extends BaseListAdapter<BmobMsg> {

        ChatAdapter(Context context, List<BmobMsg> datas) {
            super(context, datas);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_chat, null);
            }
            BmobMsg msg = getItem(position);
            // Messages whose belongId is the partner's are theirs; every other message is drawn as
            // this user's own.
            boolean isTarget = mUser.getObjectId().equals(msg.getBelongId());
            ImageView left = (ImageView) convertView.findViewById(R.id.iv_chat_left);
            ImageView right = (ImageView) convertView.findViewById(R.id.iv_chat_right);
            TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
            // Both avatar views are set on every bind, so a recycled row never keeps the other
            // side's visibility.
            left.setVisibility(isTarget ? View.VISIBLE : View.INVISIBLE);
            right.setVisibility(isTarget ? View.INVISIBLE : View.VISIBLE);
            ImageLoadTool.getInstance().loadAvatar(isTarget ? left : right, msg.getBelongAvatar());
            content.setGravity(isTarget ? Gravity.LEFT : Gravity.RIGHT);
            content.setText(FaceTextUtils.toSpannableString(mContext, msg.getContent()));
            ((TextView) convertView.findViewById(R.id.tv_chat_time))
                    .setText(TimeUtil.getChatTime(Long.parseLong(msg.getMsgTime()) * 1000));
            return convertView;
        }
    }
}
