// Stand-in for Bmob IM's BmobUserManager: log-in and the current user over the data SDK's BmobUser, the binding
// of this device's installation to a user (its "uid" column, which IM pushes are sent to), and the signed-in
// user's contacts and blacklist (local store, plus the "blacklist" relation of the _User row).
package cn.bmob.im;

import android.content.Context;

import java.util.List;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUserManager {
    private static BmobUserManager sInstance;
    private final Context mContext;

    private BmobUserManager(Context context) {
        mContext = context;
    }

    public static synchronized BmobUserManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BmobUserManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public BmobChatUser getCurrentUser() {
        return BmobUser.getCurrentUser(mContext, BmobChatUser.class);
    }

    public <T> T getCurrentUser(Class<T> c) {
        return BmobUser.getCurrentUser(mContext, c);
    }

    public void login(String username, String password, final SaveListener listener) {
        BmobUser.loginByAccount(mContext, username, password, new LogInListener<BmobChatUser>() {
            @Override
            public void done(BmobChatUser user, BmobException e) {
                if (user != null) {
                    bindInstallationForRegister(user.getUsername());
                    listener.onSuccess();
                } else {
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
                listener.onFinish();
            }
        });
    }

    public void logout() {
        BmobUser.logOut(mContext);
    }

    /** IM pushes to username now reach this device. */
    public void bindInstallationForRegister(String username) {
        BmobInstallation installation = BmobInstallation.getCurrentInstallation(mContext);
        installation.setValue("uid", username);
        installation.update(mContext);
    }

    public <T> void queryUser(String username, FindListener<T> listener) {
        BmobQuery<T> query = new BmobQuery<>();
        query.addWhereEqualTo("username", username);
        query.findObjects(mContext, listener);
    }

    public void addContactAfterAgree(String username, final FindListener<BmobChatUser> listener) {
        queryUser(username, new FindListener<BmobChatUser>() {
            @Override
            public void onSuccess(List<BmobChatUser> list) {
                for (BmobChatUser user : list) BmobDB.create(mContext).saveContact(user, null);
                listener.onSuccess(list);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void addBlack(String username, UpdateListener listener) {
        setBlack(username, true, listener);
    }

    public void removeBlack(String username, UpdateListener listener) {
        setBlack(username, false, listener);
    }

    private void setBlack(String username, final boolean black, final UpdateListener listener) {
        queryUser(username, new FindListener<BmobChatUser>() {
            @Override
            public void onSuccess(List<BmobChatUser> list) {
                if (list.isEmpty()) {
                    listener.onFailure(101, "user not found.");
                    return;
                }
                final BmobChatUser target = list.get(0);
                BmobRelation relation = new BmobRelation();
                if (black) relation = new BmobRelation(target);
                else relation.remove(target);
                BmobChatUser me = new BmobChatUser();
                me.setObjectId(getCurrentUser().getObjectId());
                me.setBlacklist(relation);
                me.update(mContext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        BmobDB.create(mContext).saveContact(target, black ? 1 : 0);
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        listener.onFailure(code, msg);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
