/*
 * Main tab screen, which builds five tabs (home, discover, touch, messages, me) and reacts to chat
 * events. Pushed chat messages come in two ways: through the MessageReceiver listener list, which
 * this activity joins in onResume and leaves in onPause, and through two priority-3 broadcasts
 * registered in onCreate and unregistered in onDestroy. Both paths play a sound if voice alerts
 * are allowed, and new messages also refresh the messages tab when it is showing. Back must be
 * pressed twice within two seconds to leave.
 */
package me.zalvanix.sj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import cn.bmob.im.BmobChat;
import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.inteface.EventListener;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.talvitra.klob.injecteventbus.annotation.Event;
import com.talvitra.klob.injecteventbus.annotation.Receiver;
import com.talvitra.klob.sdk.ui.common.KTabItem;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.components.MessageReceiver;
import me.zalvanix.sj.fragment.ChannelHomeFragment;
import me.zalvanix.sj.fragment.DiscoverFragment;
import me.zalvanix.sj.fragment.NewMeFragment_;
import me.zalvanix.sj.fragment.RecentFragment;
import me.zalvanix.sj.fragment.TouchFragment;
import me.zalvanix.sj.utils.L;

/**
 * 主页面
 */
public class MainActivity extends MyTabActivity implements EventListener {
    public static int LOGOUT = 123;
    NewBroadcastReceiver newReceiver;
    TagBroadcastReceiver userReceiver;
    /**
     * Static, so the time of the last back press outlives the activity instance; it starts at 0,
     * so the first press only shows the toast.
     */
    private static long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
        setSwipeBackEnable(false);
        initNewMessageBroadCast();
        initTagMessageBroadCast();
        initViews();
        BmobUpdateAgent.forceUpdate(mContext);

        MyApp.getInstance().getSpUtil().checkUpdate(mContext);
    }

    @Override
    public void initViews() {
        // Tab order sets the indices that other code depends on, and refreshNewMsg relies on
        // RecentFragment being at index 3. The me tab is added as a ready-built fragment instance
        // for the current user, not by class.
        mTabManager.addTab(new KTabItem(ChannelHomeFragment.class, R.drawable.home, "主页"));
        mTabManager.addTab(new KTabItem(DiscoverFragment.class, R.drawable.find, "发现"));
        mTabManager.addTab(new KTabItem(TouchFragment.class, R.drawable.touch, "碰碰"));
        mTabManager.addTab(new KTabItem(RecentFragment.class, R.drawable.message, "消息"));
        mTabManager.addFragment(new KTabItem(NewMeFragment_.builder().mUser(UserHelper.getCurrentUser()).isHome(true).build(), R.drawable.contacts, "我"));
        mTabManager.build();
    }

    @Override
    public void init() {
    }

    @Override
    public void bindEvent() {

    }

    @Receiver
    public void finishActivity() {
        L.d(TAG);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This activity gets pushed messages only while it is in the foreground, and the static
        // unread counter is reset to 0 on every resume.
        MessageReceiver.ehList.add(this);// 监听推送的消息
        // 清空
        MessageReceiver.mNewNum = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageReceiver.ehList.remove(this);// 取消监听推送的消息
    }

    @Override
    public void onMessage(final BmobMsg message) {
        refreshNewMsg(message);
    }

    /**
     * 刷新界面
     */
    public void refreshNewMsg(BmobMsg message) {
        // The shared MediaPlayer plays only when voice alerts are allowed. A non-null message is
        // saved through BmobChatManager; the broadcast path passes null and skips the save.
        boolean isAllow = MyApp.getInstance().getSpUtil().isAllowVoice();
        if (isAllow) {
            MyApp.getInstance().getMediaPlayer().start();
        }
        if (null != message) {
            String uid = message.getConversationId().split("&")[1];
            BmobChatManager.getInstance(this).saveReceiveMessage(true, message);
        }
        // Index 3 is the fourth tab added, RecentFragment.
        if (mTabManager.getCurrentTabIndex() == 3 && mTabManager.getTabAt(3) != null && mTabManager.getTabAt(3).getFragment() != null)
            ((RecentFragment) mTabManager.getTabAt(3).getFragment())
                    .initDataList(true);
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // Only a lost connection produces a toast; a restored connection is silent.
        if (!isNetConnected) {
            ShowToast(R.string.network_tips);
        }
    }

    @Override
    public void onAddUser(BmobInvitation message) {
        boolean isAllow = MyApp.getInstance().getSpUtil().isAllowVoice();
        if (isAllow) {
            MyApp.getInstance().getMediaPlayer().start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the selected tab's fragment only when an Intent came back;
        // results with null data are not forwarded.
        if (data != null) {
            if (null != mTabManager) {
                if (null != mTabManager.getCurrentFragment()) {
                    mTabManager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 退出登录
     *
     */
    public static final class LogOutEvent implements Event {

    }

    @Override
    public void onOffline() {
        L.e("TAG", "离线");
        showOfflineDialog(this);
    }

    @Override
    public void onReaded(String conversationId, String msgTime) {

    }

    @Override
    public void onBackPressed() {


        // Worked case: a press at 10000 ms after one at 9000 ms passes 9000 + 2000 > 10000 and
        // exits, while a press at 12000 ms only shows the toast. firstTime is updated after every
        // press either way.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            // Users whose type is 2 are also logged out before the activity finishes; other users
            // stay logged in.
            if (UserHelper.getCurrentUser().getType() == 2) {

                MyApp.getInstance().logout();
            }
            finish();

        } else {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        firstTime = System.currentTimeMillis();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d(TAG);
        MyApp.getRealTimeSetting();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // and the empty catches let onDestroy still reach stopPollService.
        try {
            unregisterReceiver(newReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(userReceiver);
        } catch (Exception e) {
        }
        BmobChat.getInstance(this).stopPollService();
    }

    /**
     * 新消息广播接收者
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNewMsg(null);
            // 记得把广播给终结掉
            abortBroadcast();
        }
    }

    /**
     * 标签消息广播接收者
     */
    private class TagBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The invitation is read from the "invite" extra and handed to onAddUser, which only
            // plays the sound and does not use it.
            BmobInvitation message = (BmobInvitation) intent.getSerializableExtra("invite");
            onAddUser(message);
            // 记得把广播给终结掉
            abortBroadcast();
        }
    }

    private void initNewMessageBroadCast() {
        // 注册接收消息广播
        newReceiver = new NewBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("cn.bmob.new_msg");
        // Priority 3 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, and abortBroadcast in onReceive then stops delivery to them.
        intentFilter.setPriority(3);
        registerReceiver(newReceiver, intentFilter);
    }

    private void initTagMessageBroadCast() {
        // 注册接收添加好友广播
        userReceiver = new TagBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("cn.bmob.add_user_msg");
        // Same priority and abort pattern as the new-message receiver, for the add-friend
        // broadcast.
        intentFilter.setPriority(3);
        registerReceiver(userReceiver, intentFilter);
    }

}
