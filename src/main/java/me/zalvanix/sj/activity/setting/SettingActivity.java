/*
 * Settings hub that links to profile, account, notification, invitation, about and batch screens,
 * and offers cache clearing, update checks and logout. onCreate sets the layout, then runs
 * findView, initView and bindEvent. findView reveals the batch row for users of type 1. initView
 * loads the current user, avatar and cache size. bindEvent routes every row to the shared onClick,
 * which dispatches by view id, and starts an update request as soon as the screen is built.
 * checkUpdate registers a result listener before forcing another request.
 */
package me.zalvanix.sj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import com.talvitra.klob.sdk.cache.ACache;
import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.widget.DialogUtils;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ActivityBase;
import me.zalvanix.sj.activity.user.AccountActivity_;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.activity.user.ProfileActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.fragment.NewMeFragment;
import me.zalvanix.sj.model.bmob.User;

/**
 * All rows use this same listener and are told apart by view id in onClick.
 */
public class SettingActivity extends ActivityBase implements View.OnClickListener {

    RelativeLayout mCheckUpdateLayout; // 检查新版本
    RelativeLayout mCacheLayout;// 清除缓存

    RelativeLayout mBatchLayout; // 批量处理
    RelativeLayout mAccountLayout; // 账号设置
    RelativeLayout mNotificationLayout; // 信息提醒
    RelativeLayout mProfileLayout; // 账户信息
    RelativeLayout mInvitationLayout; // 邀请
    RelativeLayout mAboutUsLayout; // 关于我们

    private TextView mVersionText, mCacheText;
    private Button mLogOutBtn;
    private ImageView mAvatarImg;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        findView();
        initView();
        bindEvent();
    }

    public void findView() {

        mBatchLayout = (RelativeLayout) findViewById(R.id.activity_set_batch_layout);

        mAccountLayout = (RelativeLayout) findViewById(R.id.activity_set_safety_layout);
        mProfileLayout = (RelativeLayout) findViewById(R.id.activity_set_account_layout);

        mCheckUpdateLayout = (RelativeLayout) findViewById(R.id.activity_set_check_update_layout);
        mCacheLayout = (RelativeLayout) findViewById(R.id.activity_set_cache_layout);

        mAboutUsLayout = (RelativeLayout) findViewById(R.id.activity_set_about_layout);
        mInvitationLayout = (RelativeLayout) findViewById(R.id.activity_set_invite_layout);
        mNotificationLayout = (RelativeLayout) findViewById(R.id.activity_set_notification_layout);

        mVersionText = (TextView) findViewById(R.id.activity_set_version_text);
        mCacheText = (TextView) findViewById(R.id.activity_set_cache_text);

        mAvatarImg = (ImageView) findViewById(R.id.activity_setting_user_avatar_img);
        mLogOutBtn = (Button) findViewById(R.id.logout_btn);

        // Only type 1 makes the batch row visible; for any other type the row keeps whatever
        // visibility the layout gives it.
        if (UserHelper.getCurrentUser().getType() == 1) {
            mBatchLayout.setVisibility(View.VISIBLE);
        }
    }

    public void initView() {

        initTopBarForLeft("设置");

        // mUser is fetched once here and reused by onResume to reload the avatar.
        mUser = mUserManager.getCurrentUser(User.class);

        mVersionText.setText("v1.6.1");

        ImageLoadTool.getInstance().loadAvatar(mAvatarImg, mUser.getAvatar());

        // The cache size is computed once when the screen is set up and again only after the cache
        // is cleared.
        this.mCacheText.setText(ACache.getCacheSize(this.mContext));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after the first onCreate, so the avatar is requested twice at startup
        // and again each time the user returns to this screen.
        ImageLoadTool.getInstance().loadAvatar(mAvatarImg, mUser.getAvatar());
    }

    @Override
    public void bindEvent() {

        mBatchLayout.setOnClickListener(this);

        mAccountLayout.setOnClickListener(this);
        mAboutUsLayout.setOnClickListener(this);

        mCheckUpdateLayout.setOnClickListener(this);
        mNotificationLayout.setOnClickListener(this);

        mProfileLayout.setOnClickListener(this);

        this.mInvitationLayout.setOnClickListener(this);

        mLogOutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout happens only after confirmation. Finishing afterwards removes settings
                // from the back stack, so Back does not return here once logged out.
                DialogUtils.showSelectDialog(mContext, "是否退出登录", new DialogUtils.ConfirmListener() {

                    @Override
                    public void onClick() {
                        // 退出登录
                        MyApp.getInstance().logout();

                        // 转跳到登陆页面
                        startAnimActivity(LoginActivity.class);
                        finish();
                    }
                });
            }
        });

        // These calls run inside bindEvent, so every opening of settings issues an update request
        // before any row is tapped.
        MyApp.getInstance().getSpUtil().checkUpdate(this.mContext); // 检查更新
        BmobUpdateAgent.forceUpdate(this.mContext); // 强制更新

        mCacheLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids not listed in the switch fall through and do nothing.
        switch (view.getId()) {

            case R.id.activity_set_account_layout: // 账户信息

                // The visitor check runs first, then ProfileActivity is started regardless.
                UserHelper.checkVisitor(this);
                intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("user", UserHelper.getCurrentUser());
                startAnimActivity(intent);
                // REFRESH is given to the caller whenever the profile row is opened.
                setResult(NewMeFragment.REFRESH);
                break;
            case R.id.activity_set_safety_layout: // 账号设置
                startAnimActivity(AccountActivity_.class);
                break;

            case R.id.activity_set_notification_layout: // 功能设置
                startAnimActivity(NotificationActivity.class);
                break;

            case R.id.activity_set_check_update_layout: // 检查新版本
                checkUpdate();

                break;

            case R.id.activity_set_cache_layout:
                DialogUtils.showSelectDialog(mContext, "是否清除缓存", "", new DialogUtils.ConfirmListener() {

                    @Override
                    public void onClick() {
                        // The external cache is cleared first so that the size shown afterwards
                        // reflects the emptied cache.
                        ACache.cleanExternalCache(mContext);
                        mCacheText.setText(ACache.getCacheSize(mContext));
                    }
                });

                break;

            case R.id.activity_set_invite_layout: // 邀请
                startAnimActivity(InvitationActivity_.class);
                break;

            case R.id.activity_set_about_layout: // 关于我们
                startAnimActivity(AboutActivity.class);
                break;

            case R.id.activity_set_batch_layout: // 批量处理
                startAnimActivity(BatchActivity.class);
                break;
        }
    }

    /**
     * Holds the response of the last update check that reported status 0.
     */
    UpdateResponse ur;

    public void checkUpdate() {
        // The listener is set before forceUpdate so this request's result reaches it. Status 0
        // stores the response; any other status shows the no-update toast.
        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                L.e(TAG, "" + updateStatus);
                if (updateStatus == 0) {
                    ur = updateInfo;
                } else {
                    Toast.makeText(SettingActivity.this.mContext, "没有更新", Toast.LENGTH_SHORT).show();
                }
            }
        });
        BmobUpdateAgent.forceUpdate(this.mContext); // 强制更新
    }

}
