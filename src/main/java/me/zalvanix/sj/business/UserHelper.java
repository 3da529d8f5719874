/*
 * Static helpers for the account of the logged-in Bmob user. They cover reading the session user,
 * daily check-in with a streak counter, experience points with a daily cap, following and
 * unfollowing, registration, location, post-login routing, blacklisting, a local welcome message
 * and default channel subscriptions. Most operations are asynchronous chains of read, then update,
 * then the caller's listener, so results arrive on callbacks rather than as return values. The
 * User returned by getCurrentUser is changed locally before each update call, so its fields hold
 * the new values even when the save fails. The four follow-related methods all start from
 * getUserWrapper, which finds or creates a user's QUser record.
 */
package me.zalvanix.sj.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talvitra.klob.sdk.common.Global;
import com.talvitra.klob.sdk.common.PhoneInfo;
import com.talvitra.klob.sdk.ui.common.KActivity;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.utils.TimeUtil;
import com.talvitra.klob.sdk.widget.DialogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.user.CompleInfoActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.listener.FollowerListener;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.sdkui.baidu.provider.LocationProvider;
import me.zalvanix.sj.utils.CollectionUtils;

public class UserHelper {
    private final static String TAG = "UserHelper";

    /**
     * Reads the session user from the Bmob local session. When there is none it logs the app out
     * and returns a new empty User instead of null, so callers can always dereference the result
     * but may get a User with no objectId.
     */
    public static User getCurrentUser(Context context) {
        User user = BmobUser.getCurrentUser(context, User.class);
        if (user == null) {
            MyApp.getInstance().logout();
            user = new User();
        }
        return user;
    }

    /**
     * Same as the Context overload, but it reads the session through the application instance, so
     * callers need no Context.
     */
    public static User getCurrentUser() {
        User user = BmobUser.getCurrentUser(MyApp.getInstance(), User.class);
        if (user == null) {
            MyApp.getInstance().logout();
            user = new User();
        }
        return user;
    }

    /**
     * Starts a server fetch of the current user's data; the fetched User is delivered to the
     * listener.
     */
    public static void getRealTimeUser(SimpleGetListener<User> listener) {
        getCurrentUser().getData(listener);
    }

    /**
     * Returns the empty string when the lookup throws. With no session, getCurrentUser gives a
     * blank User whose objectId may be null, so callers such as pushMsgToMe test the result with
     * TextUtils.isEmpty, which covers both cases.
     */
    public static String getUserId() {
        String uId = "";
        try {
            uId = getCurrentUser().getObjectId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uId;
    }

    /**
     * Returns false when the argument is null or no session exists. Otherwise it compares
     * objectIds, dereferencing the session user's id, so that id must be set whenever a session
     * exists.
     */
    public static boolean isCurrentUser(Context context, User user) {
        if (user != null) {
            User cUser = BmobUser.getCurrentUser(context, User.class);
            if (cUser == null) {
                return false;
            } else {
                return cUser.getObjectId().equals(user.getObjectId());
            }
        } else {
            return false;
        }
    }

    /**
     * Context-free comparison by objectId. It returns false if either user is null, and u1's
     * objectId must be non-null.
     */
    public static boolean isCurrentUser(User u1, User u2) {
        return !(u2 == null || u1 == null) && u1.getObjectId().equals(u2.getObjectId());
    }

    /**
     * Builds a one-element list with the current user's id, which is an empty string when the id
     * lookup failed.
     */
    public static List getCollection() {
        List<String> list = new ArrayList<>();
        list.add(getUserId());
        return list;
    }

    /**
     * Callback for punch. punch calls onSuccess after every server update it attempts, including
     * failed ones, so it marks completion rather than success.
     */
    public interface PunchCompleteListener {
        void onSuccess(User user);
    }

    /**
     * Performs the daily check-in. It first asks getPunchable whether today's check-in is still
     * open. It then sets punchDate to now, sets or extends punchTime (the streak count) and, after
     * a successful save, awards one point through addExp. synchronized only serialises the start
     * of the call; the server round trips finish later on callbacks.
     */
    public synchronized static void punch(final Context context, final PunchCompleteListener listener) {
        // Captured before the server read, so the streak arithmetic below uses this local copy's
        // punchDate and punchTime, not the User that getPunchable fetches.
        final User user = getCurrentUser(context);
        getPunchable(context, new FollowerListener() {
            @Override
            public void onQUser(QUser q) {
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(context, "打卡失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFollow(boolean isp) {
                // isp is the yes/no answer from getPunchable: true means a check-in is allowed
                // now.
                if (isp) {
                    BmobDate currentDate = new BmobDate(new Date());
                    // A first-ever check-in starts the streak at 1.
                    if (user.getPunchDate() == null) {
                        user.setPunchDate(currentDate);
                        user.setPunchTime(1);
                        user.update(context, new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess(user);
                                //签到成功
                                addExp(context);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                listener.onSuccess(user);
                                Toast.makeText(context, "打卡失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // days is the absolute day distance between now and the stored punch time,
                        // parsed with the given pattern. It decides below whether the streak
                        // continues or restarts.
                        Date d1 = TimeUtil.stringToDate(user.getPunchDate().getDate(), "yyyy-MM-dd HH:mm:ss");
                        boolean isOtherDay = TimeUtil.otherDay(user.getPunchDate().getDate());
                        final int days = Math.abs(TimeUtil.daysBetween(new Date(), d1));
                        L.e("days", days + "");
                        // The check-in is refused only when both tests say same day: days is zero
                        // and otherDay is false. If either test disagrees, the check-in goes
                        // ahead.
                        if (days == 0 && !isOtherDay) {
                            //同一天不再打卡
                            Toast.makeText(context, "今日已打卡", Toast.LENGTH_SHORT).show();
                        } else {
                            // A gap of 0 or 1 day extends the streak. For example, punchTime 4
                            // with the last check-in yesterday becomes 5. A gap of 2 or more days
                            // falls to the else branch and restarts at 1.
                            if (days < 2) {
                                user.setPunchDate(currentDate);
                                user.setPunchTime(user.getPunchTime() + 1);
                                user.update(context, new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        listener.onSuccess(user);
                                        addExp(context);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        listener.onSuccess(user);
                                        L.e(TAG, i, s);
                                        // Error code 206 gets its own toast asking the user to log
                                        // in again; other codes are only logged.
                                        if (i == 206) {
                                            Toast.makeText(context, "打卡失败，请重新登录", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // A gap of two or more days resets the streak. For example, a last
                                // check-in three days ago gives punchTime 1.
                                user.setPunchDate(currentDate);
                                user.setPunchTime(1);
                                user.update(context, new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        listener.onSuccess(user);
                                        addExp(context);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        listener.onSuccess(user);
                                        L.e(TAG, i, s);
                                        Toast.makeText(context, "打卡失败", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    }
                } else {
                    // Reached when getPunchable reports that a check-in is not open.
                    Toast.makeText(context, "今日已打卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the current user in real time and answers through onFollow whether a check-in is
     * allowed. The answer is true when punchDate is missing or its date string is empty, and
     * otherwise the result of TimeUtil.otherDay on that date. onSuccess is always called before
     * onFollow; fetch errors go to onFailure instead.
     */
    public static void getPunchable(Context context, final FollowerListener listener) {
        User user = getCurrentUser(context);
        // The listener is attached first. getRealTime, chained on the value addListener returns,
        // then triggers the fetch.
        user.addListener(new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User u) {
                listener.onSuccess();
                if (u.getPunchDate() == null) {
                    listener.onFollow(true);
                } else {
                    if (TextUtils.isEmpty(u.getPunchDate().getDate())) {
                        listener.onFollow(true);
                    } else {
                        listener.onFollow(TimeUtil.otherDay(u.getPunchDate().getDate()));
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                listener.onFailure(i, s);
            }
        }).getRealTime();
    }

    /**
     * Awards one point, subject to the daily cap in the overload below.
     */
    public synchronized static void addExp(Context context) {
        addExp(context, 1);
    }

    /**
     * Tracks points earned today in todayExp. todayExp is reset to this award when expChangeDate
     * is missing, empty or on another day; otherwise the award is added to it. The stored exp is
     * raised only while todayExp stays at 10 or below. When the cap blocks the award, todayExp and
     * expChangeDate are still changed locally but no update is sent.
     */
    public synchronized static void addExp(final Context context, final int exp) {
        L.v(TAG, "exp add " + exp);
        User user = getCurrentUser();
        if (user.getExpChangeDate() == null || TextUtils.isEmpty(user.getExpChangeDate().getDate())) {
            user.setTodayExp(exp);
        } else {
            if (TimeUtil.otherDay(user.getExpChangeDate().getDate())) {
                user.setTodayExp(exp);
            } else {
                user.setTodayExp(user.getTodayExp() + exp);
            }
        }

        // The timestamp is refreshed on every call, capped or not, so the daily window follows the
        // latest attempt.
        user.setExpChangeDate(new BmobDate(new Date()));
        // The whole award is skipped rather than partly granted. For example, todayExp 9 plus 1
        // gives 10 and is granted, while todayExp 8 plus 3 gives 11 and nothing is added.
        if (user.getTodayExp() < 11) {//1-10
            // increment sends a relative change to the exp column instead of writing an absolute
            // value. The success toast shows only after the server accepts the update.
            user.increment("exp", exp);
            user.update(context, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(context, "恭喜获得" + exp + "积分", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Deducts points only when the locally known balance covers the amount. For example, a balance
     * of 5 with exp 7 does nothing, and no message or callback follows.
     */
    public synchronized static void minExp(final Context context, final int exp) {
        L.v(TAG, "exp add " + exp);
        User user = getCurrentUser();
        if (user.getExp() >= exp) {
            user.increment("exp", -exp);
            user.update(context, new SimpleUpdateListener() {
                @Override
                public void onSuccess() {
                    Global.showMsg("扣除" + exp + "积分");
                }
            });
        }
    }

    /**
     * Awards points with no daily cap and leaves todayExp untouched. It stamps expChangeDate only
     * when none exists, so the daily window that addExp relies on is not reset by this call.
     */
    public synchronized static void addExpWithOutLimit(final Context context, final int exp) {
        L.v(TAG, "exp addExpWithOutLimit " + exp);
        User user = getCurrentUser(context);
        if (user.getExpChangeDate() == null || TextUtils.isEmpty(user.getExpChangeDate().getDate())) {
            user.setExpChangeDate(new BmobDate(new Date()));
        }
        user.increment("exp", exp);
        user.update(context, new SimpleUpdateListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, "恭喜获得" + exp + "积分", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing when the target is the current user, and then the listener is never called.
     * Otherwise it loads the current user's QUser and adds the target to its followers relation.
     * After that save, it loads the target's QUser and adds the current user to its fans relation.
     * After the second save it sends a follow push and calls onSuccess. A failure at any step
     * stops the chain and goes to onFailure, so an error after the first save leaves the first
     * side changed.
     */
    public static void follow(Context context, final User user, final SimpleUpdateListener listener) {
        if (!isCurrentUser(context, user)) {
            final User me = getCurrentUser(context);
            getUserWrapper(context, me, new QUserListener() {
                @Override
                public void onSuccess(final QUser meQ) {
                    // A relation built from one object adds just that link when the update is
                    // saved.
                    meQ.setFollowers(new BmobRelation(user));
                    meQ.update(context, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            getUserWrapper(context, user, new QUserListener() {
                                @Override
                                public void onSuccess(QUser himQ) {
                                    himQ.setFans(new BmobRelation(me));
                                    himQ.update(context, new SimpleUpdateListener() {
                                        @Override
                                        public void onSuccess() {
                                            // The push is sent only once both sides of the
                                            // relation have been saved.
                                            FeedPushManager.getInstance(context).pushFollow(user);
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

    /**
     * Mirrors follow with removals: the target leaves the current user's followers, then the
     * current user leaves the target's fans. No push is sent. As in follow, targeting oneself does
     * nothing and calls no callback.
     */
    public static void unFollow(Context context, final User user, final SimpleUpdateListener listener) {
        final User me = getCurrentUser(context);
        if (!isCurrentUser(context, user)) {
            getUserWrapper(context, me, new QUserListener() {
                @Override
                public void onSuccess(final QUser meQ) {
                    // An empty relation with one remove makes the update drop just that link and
                    // leaves other entries alone.
                    BmobRelation r = new BmobRelation();
                    r.remove(user);
                    meQ.setFollowers(r);
                    meQ.update(context, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {

                            getUserWrapper(context, user, new QUserListener() {
                                @Override
                                public void onSuccess(QUser himQ) {
                                    BmobRelation r2 = new BmobRelation();
                                    r2.remove(me);
                                    himQ.setFans(r2);
                                    himQ.update(context, new SimpleUpdateListener() {
                                        @Override
                                        public void onSuccess() {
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

    /**
     * Result callback for getUserWrapper. onError defaults to a no-op, so callers that don't
     * override it get no signal on failure.
     */
    public interface QUserListener {
        void onSuccess(QUser q);

        /** 查询失败 */
        default void onError(int code, String msg) {
        }
    }

    /**
     * Resolves a user's QUser record, loading its fans and followers. If a record exists with a
     * non-zero invitationCode, the first match is returned. If the record has a null or zero code,
     * a new code is assigned and saved first. If no record exists, a new one is created with a
     * code, the user pointer and the device id, then saved. In the assign and create paths the
     * listener fires only after the save succeeds; a failed save calls neither method.
     */
    public static void getUserWrapper(final Context context, final User user, final QUserListener listener) {
        BmobQuery<QUser> query = new BmobQuery();
        query.addWhereEqualTo("user", user);
        query.include("fans,followers");
        query.findObjects(context, new FindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                if (CollectionUtils.isNotNull(list)) {
                    final QUser qUser = list.get(0);
                    if (qUser.getInvitationCode() == null || qUser.getInvitationCode() == 0) {
                        BmobQuery<QUser> q2 = new BmobQuery();
                        // Sorting by invitationCode in descending order puts the highest existing
                        // code first.
                        q2.order("-invitationCode");
                        q2.findObjects(context, new FindListener<QUser>() {
                            @Override
                            public void onSuccess(List<QUser> users) {
                                // The new code is the highest existing code plus 20; for example,
                                // a top code of 1040 gives 1060. This branch runs because the
                                // user's own record exists, so the sorted list is not empty here.
                                qUser.setInvitationCode(users.get(0).getInvitationCode() + 20);
                                qUser.update(context, new SimpleUpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        listener.onSuccess(qUser);
                                    }
                                });
                            }

                            @Override
                            public void onError(int i, String s) {
                                listener.onError(i, s);
                            }
                        });
                    } else {
                        listener.onSuccess(list.get(0));
                    }
                } else {
                    BmobQuery<QUser> q2 = new BmobQuery();
                    q2.order("-invitationCode");
                    q2.findObjects(context, new FindListener<QUser>() {
                        @Override
                        public void onSuccess(List<QUser> users) {
                            final QUser qUser = new QUser();
                            // With no QUser rows at all, the base is 0 and the first code is 20.
                            // Otherwise it is the highest code plus 20.
                            qUser.setInvitationCode((CollectionUtils.isNotNull(users) ? users.get(0).getInvitationCode() : 0) + 20);
                            qUser.setUser(user);
                            qUser.setUserDeviceId(PhoneInfo.getDeviced(context));
                            qUser.save(context, new SimpleSaveListener() {
                                @Override
                                public void onSuccess() {
                                    listener.onSuccess(qUser);
                                }
                            });
                        }

                        @Override
                        public void onError(int i, String s) {
                            listener.onError(i, s);
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                listener.onError(i, s);
            }
        });
    }

    //关注该用户
    public static void isFollow(final Context context, final User user, final FollowerListener listener) {
        // Checks whether the current user follows the target. It resolves the target's QUser,
        // hands it to onQUser, then queries the Users in that record's fans relation. onSuccess
        // fires before onFollow, which reports whether the current user is among them. Errors from
        // either step go to onFailure.
        final User me = getCurrentUser(context);
        getUserWrapper(context, user, new QUserListener() {
            @Override
            public void onSuccess(final QUser qUser) {
                listener.onQUser(qUser);
                BmobQuery<User> query = new BmobQuery();
                query.addWhereRelatedTo("fans", new BmobPointer(qUser));
                query.findObjects(context, new FindListener<User>() {
                    @Override
                    public void onSuccess(List<User> objects) {
                        listener.onSuccess();
                        if (CollectionUtils.isNotNull(objects)) {
                            // Membership uses List.contains, so the match depends on how User
                            // defines equals.
                            if (objects.contains(me)) {
                                //我已经关注他了
                                listener.onFollow(true);
                            } else {
                                listener.onFollow(false);
                            }
                        } else {
                            listener.onFollow(false);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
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

    //他关注我
    public static void followMe(final Context context, final User user, final FollowerListener listener) {
        // Checks whether the target follows the current user. It resolves the target's QUser,
        // hands it to onQUser, then lists the Users in its followers relation and reports through
        // onFollow whether the current user is among them. Callback order and error handling match
        // isFollow.
        final User me = getCurrentUser(context);
        getUserWrapper(context, user, new QUserListener() {
            @Override
            public void onSuccess(final QUser qUser) {
                listener.onQUser(qUser);
                BmobQuery<User> query = new BmobQuery();
                query.addWhereRelatedTo("followers", new BmobPointer(qUser));
                query.findObjects(context, new FindListener<User>() {
                    @Override
                    public void onSuccess(List<User> objects) {
                        listener.onSuccess();
                        if (CollectionUtils.isNotNull(objects)) {
                            if (objects.contains(me)) {
                                listener.onFollow(true);
                            } else {
                                listener.onFollow(false);
                            }
                        } else {
                            listener.onFollow(false);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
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

    /**
     * Guest registration. The current time in milliseconds is both the username and the suffix of
     * the fixed nickname prefix, the password is a random UUID, and the type is 2, which
     * checkVisitor treats as a visitor account.
     */
    public static void register(final BmobUserManager userManager, Context context, SimpleSaveListener listener) {
        String time = new Date().getTime() + "";
        register(userManager, time, UUID.randomUUID().toString(), "游客" + time, 2, context, listener);
    }

    /**
     * Shows a progress dialog that can't be cancelled, builds a User with starting values and
     * signs it up. On success it dismisses the dialog, binds the installation to the username,
     * broadcasts the "register.success.finish" action, requests the location and routes through
     * goMain. context must therefore be a KActivity. On failure it only shows a toast, closes the
     * dialog and logs the error.
     */
    public static void register(final BmobUserManager userManager, String username, final String psd, String usernick, int type, final Context context, SimpleSaveListener listener) {
        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setCancelable(false);
        dialog.setTitleText("注册中");
        dialog.show();
        final User user = new User();
        user.setUsername(username);
        user.setPassword(psd);
        user.setNick(usernick);
        user.setAddress("");
        // New accounts start with 0 points, an empty address, a default signature and this
        // install's installation id.
        user.setExp(0);
        user.setType(type);
        user.setSignature("这个家伙很懒，什么也不说。。。");
        user.setDeviceType("android");
        user.setVersionCode("1.6.1");
        user.setInstallId(BmobInstallation.getInstallationId(context));
        user.signUp(context, new SaveListener() {
            @Override
            public void onSuccess() {
                dialog.cancel();
                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                userManager.bindInstallationForRegister(username);
                context.sendBroadcast(new Intent("register.success.finish"));
                // 开启定位,获取当前的位置
                if (getCurrentUser() != null)
                    updateLocation(context);
                // Runs right after the location request is started, so the address update arrives
                // later, in the background.
                goMain(context);
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                L.e("register", i, s);
            }

        });

    }

    /**
     * One location request. When both province and city are non-empty, their concatenation is
     * stored as the address and saved with no callback. Otherwise nothing changes.
     */
    public static void updateLocation(final Context context) {
        LocationProvider locationProvider = new LocationProvider(context);
        locationProvider.requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null
                        && !TextUtils.isEmpty(location.getProvince())
                        && !TextUtils.isEmpty(location.getCity())) {
                    User user = getCurrentUser(context);
                    user.setAddress(location.getProvince() + location.getCity());
                    user.update(context);
                }
            }
        }, 0);
    }

    /**
     * For type-2 (visitor) accounts, shows a dialog. Confirming logs out, opens the login screen
     * and backs out of the current screen. No listener is passed for the other choice.
     */
    public static void checkVisitor(final KActivity context) {
        // type 2 is a visitor account
        if (getCurrentUser().getType() == 2) {
            DialogUtils.showSelectDialog(context, R.string.visitor_login_tip, R.string.visitor_register, new DialogUtils.ConfirmListener() {
                @Override
                public void onClick() {
                    MyApp.getInstance().logout();
                    context.startAnimActivity(LoginActivity.class);
                    context.onBackPressed();
                }
            }, null);
        }
    }

    public static void goMain(Context context) {
        // The cast requires context to be a KActivity and throws ClassCastException otherwise.
        KActivity activity = (KActivity) context;
        User user = UserHelper.getCurrentUser();
        // Users with an incomplete profile go to the completion screen, the rest go to the main
        // screen. The current screen is finished in both cases.
        if (!user.getIsComplete()) {
            activity.startAnimActivity(CompleInfoActivity.class);
            activity.finish();
        } else {
            //登陆成功进入主页面
            activity.startAnimActivity(MainActivity.class);
            activity.finish();
        }
    }

    public static void goMain(Context context, String code) {
        KActivity activity = (KActivity) context;
        User user = UserHelper.getCurrentUser();
        if (!user.getIsComplete()) {
            // The invitation code reaches only the completion screen as the "invitationCode"
            // extra; when the profile is already complete it is not passed on.
            activity.startAnimActivity(CompleInfoActivity.class, "invitationCode", code);
            activity.finish();
        } else {
            //登陆成功进入主页面
            activity.startAnimActivity(MainActivity.class);
            activity.finish();
        }
    }


    /**
     * Blacklists a chat user in two steps. First the username is added as a contact and the app's
     * contact map is rebuilt from the local chat database. Then addBlack runs, and on success the
     * map is rebuilt again so it shows the new state. listener may be null; failures at either
     * step are logged and, when a listener exists, forwarded.
     */
    public static void addBlack(final Context context, final String username, final UpdateListener listener) {
        BmobUserManager.getInstance(context).addContactAfterAgree(username, new FindListener<BmobChatUser>() {
            @Override
            public void onSuccess(List<BmobChatUser> list) {
                MyApp.getInstance().setContactList(CollectionUtils.list2map(BmobDB.create(context).getContactList()));
                BmobUserManager.getInstance(context).addBlack(username, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        if (listener != null)
                            listener.onSuccess();
                        //添加成功,接收好友，刷新数据
                        MyApp.getInstance().setContactList(CollectionUtils.list2map(BmobDB.create(context).getContactList()));
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        if (listener != null)
                            listener.onFailure(i, s);
                        L.e(TAG, i, s);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                if (listener != null)
                    listener.onFailure(i, s);
                L.e(TAG, i, s);
            }
        });
    }

    public static void pushMsgToMe(Context context) {
        L.m(TAG);
        // Posts a welcome message from the configured customer-service user into the local chat,
        // at most once. Nothing happens when no such user is set.
        User customer = MyApp.getSetting().getCustomer();
        if (customer != null) {
            List<BmobMsg> messages = BmobDB.create(context).queryMessages(customer.getObjectId(), 0);
            boolean isReaded = false;
            // Scans only the messages that this local query returns. Finding the welcome text in
            // any of them counts as already delivered.
            for (BmobMsg msg : messages) {
                if (msg.getContent().contains("欢迎回到" + context.getString(R.string.app_name) + "世界，有什么问题可以问我哦！")) {
                    isReaded = true;
                    break;
                }
            }
            // A user id is also required, since it becomes the recipient and half of the
            // conversation id.
            if (!isReaded && !TextUtils.isEmpty(getUserId())) {
                BmobMsg bmobMsg = new BmobMsg();
                // The conversation id joins the customer's id and the current user's id with an
                // ampersand, customer first.
                bmobMsg.setConversationId(customer.getObjectId() + "&" + UserHelper.getUserId());
                bmobMsg.setBelongId(customer.getObjectId());
                bmobMsg.setBelongAvatar(customer.getAvatar());
                bmobMsg.setBelongNick(customer.getNick());
                bmobMsg.setBelongUsername(customer.getUsername());
                bmobMsg.setContent("欢迎回到" + context.getString(R.string.app_name) + "世界，有什么问题可以问我哦！");
                bmobMsg.setStatus(new Integer(3));
                bmobMsg.setMsgType(new Integer(1));
                // Keeps the first 10 digits of the 13-digit millisecond clock, giving whole
                // seconds.
                bmobMsg.setMsgTime((System.currentTimeMillis() + "").substring(0, 10));
                bmobMsg.setToId(UserHelper.getUserId());
                /**
                 * 更新某个会话的最近一条消息记录
                 */
                BmobChatManager.getInstance(context).saveReceiveMessage(true, bmobMsg);
            }

        }
    }

    public static void firstFav(final Context context) {
        // Subscribes the current user to every channel flagged isRecommend. For each channel it
        // first adds the channel to the user's channels relation and saves. Only after that save
        // succeeds does it add the user as a lover and to the channel's users relation, then save
        // the channel. The per-channel updates are started one after another without waiting, so
        // they run concurrently.
        BmobQuery<Channel> channelBmobQuery = new BmobQuery<>();
        channelBmobQuery.addWhereEqualTo("isRecommend", new Boolean(true));
        channelBmobQuery.findObjects(context, new SimpleFindListener<Channel>() {
            @Override
            public void onSuccess(List<Channel> list) {
                for (final Channel channel : list) {
                    final User user = UserHelper.getCurrentUser();
                    // Each update carries a relation with just this one channel, so each save adds
                    // one link.
                    user.setChannels(new BmobRelation(channel));
                    user.update(context, new SimpleUpdateListener() {
                        @Override
                        public void onSuccess() {
                            channel.addLover(user);
                            channel.setUsers(new BmobRelation(user));
                            // The channel save has an empty success handler and no failure
                            // override, so its outcome is not reported anywhere.
                            channel.update(context, new SimpleUpdateListener() {
                                @Override
                                public void onSuccess() {

                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
