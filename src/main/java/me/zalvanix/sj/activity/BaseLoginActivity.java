/*
 * Gives logged-in screens a user manager, obtained in onCreate, and three helpers. One syncs
 * contacts and push targeting after login, one sends the user to the login page when nobody is
 * signed in, and one shows a blocking offline dialog. updateUserInfos and checkLogin read
 * mUserManager, so they must run after onCreate.
 */
package me.zalvanix.sj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobInstallation;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.components.push.DPushConstant;
import me.zalvanix.sj.utils.CollectionUtils;

/**
 * 与登录用户有关的页面的基类
 */
public class BaseLoginActivity extends BaseActivity {
    protected BmobUserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = BmobUserManager.getInstance(this);
    }

    /**
     * 登录后更新本地信息：好友列表载入 MyApp；本机设备记下当前用户，推送给该用户的通知（targetUserObjectId）才能到达这里
     */
    public void updateUserInfos() {
        // Replaces the app's contact map with one built from the locally stored contact list.
        MyApp.getInstance().setContactList(CollectionUtils.list2map(BmobDB.create(this).getContactList()));
        BmobChatUser user = mUserManager.getCurrentUser();
        // With no signed-in user, the installation is left unchanged.
        if (user != null) {
            BmobInstallation installation = BmobInstallation.getCurrentInstallation(this);
            installation.setValue(DPushConstant.DPUSH_KEY_TARGETUSER_OBJECT_ID, user.getObjectId());
            installation.update(this);
        }
    }

    /**
     * 没有登录用户时转到登录页并关闭本页
     */
    public void checkLogin() {
        // finish() follows the start of the login page, so the login page replaces this one and
        // Back does not return here.
        if (mUserManager.getCurrentUser() == null) {
            startAnimActivity(LoginActivity.class);
            finish();
        }
    }

    /**
     * 账号在别处登录：退出登录并回到登录页
     */
    public void showOfflineDialog(final Context context) {
        // The dialog cannot be cancelled, so its button is the only way out. The button logs out,
        // opens the login page from the given context and finishes this activity, not the context.
        new AlertDialog.Builder(context).setTitle("下线通知").setMessage("该账号已在其他设备上登录，请重新登录")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApp.getInstance().logout();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    }
                }).show();
    }
}
