/*
 * Sets up the process-wide services when the app starts: the Bmob backend and chat, image loading
 * and crash handling. It also keeps the state that screens share through the static getInstance:
 * the current Setting, a lazily made preference helper and notification sound, and the contact
 * map. logout clears the session and the contacts, then posts an event that activities registered
 * on the event bus can react to.
 */
package me.zalvanix.sj;

import android.app.Application;
import android.media.MediaPlayer;

import cn.bmob.im.BmobChat;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobInstallation;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvitra.klob.injecteventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.build.Config;
import me.zalvanix.sj.components.CrashHandler;
import me.zalvanix.sj.model.bmob.Setting;
import me.zalvanix.sj.utils.SharePreferenceUtil;

public class MyApp extends Application {
    private static MyApp sInstance;
    private static Setting sSetting;
    private SharePreferenceUtil mSpUtil;
    private MediaPlayer mMediaPlayer;
    private Map<String, BmobChatUser> contactList = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        sInstance = this;
        // The backend is initialised with the application id before the installation and chat
        // calls below, which use the same id.
        Bmob.initialize(this, Config.applicationId);
        BmobInstallation.getCurrentInstallation(this); // 首次使用时登记本机
        BmobChat.getInstance(this).init(Config.applicationId);
        initImageLoader();
        CrashHandler.getInstance().init(this);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The in-memory bitmap cache is capped at 4 * 1024 * 1024 = 4,194,304 bytes (4 MiB), and
        // the least recently used images are dropped first once it is full.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    public static MyApp getInstance() {
        return sInstance;
    }

    /**
     * Never returns null: when no Setting is held, an empty one is created and kept, so
     * getRealTimeSetting always has an object to fetch through.
     */
    public static Setting getSetting() {
        if (sSetting == null) {
            sSetting = new Setting();
        }
        return sSetting;
    }

    public static void setSetting(Setting setting) {
        sSetting = setting;
    }

    /**
     * 从服务器重新获取设置
     */
    public static void getRealTimeSetting() {
        // Fetches through the current Setting and swaps the static reference only in onSuccess, so
        // the old Setting stays in place when no result comes back.
        getSetting().getData(new SimpleGetListener<Setting>() {
            @Override
            public void onSuccess(Setting obj) {
                setSetting(obj);
            }
        });
    }

    /**
     * Created on the first call and synchronized, so concurrent first calls share one helper
     * backed by the "SettingSp" preferences.
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        if (mSpUtil == null) {
            mSpUtil = new SharePreferenceUtil(this, "SettingSp");
        }
        return mSpUtil;
    }

    /**
     * 新消息提示音
     */
    public synchronized MediaPlayer getMediaPlayer() {
        // Built once from the notify sound resource, then returned again on later calls.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.notify);
        }
        return mMediaPlayer;
    }

    public void setContactList(Map<String, BmobChatUser> contactList) {
        this.contactList = contactList;
    }

    /**
     * 退出登录，通知主页关闭
     */
    public void logout() {
        // The session and the contact map are cleared before the event is posted, so receivers
        // never see the old user's contacts.
        BmobUserManager.getInstance(this).logout();
        setContactList(new HashMap<String, BmobChatUser>());
        EventBus.post(new MainActivity.LogOutEvent());
    }
}
