/*
 * Launch screen that shows a background image and version text and starts loading the keyword
 * filter on a background thread. After a short delay it routes to the guide, the main screen or
 * the login screen, then finishes itself. The guide is chosen on first start or when the stored
 * version differs from the built-in string. Otherwise a logged-in user goes to main after 500 ms
 * and anyone else goes to login after 1500 ms.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.util.photo.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.setting.GuideActivity;
import me.zalvanix.sj.activity.user.LoginActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.utils.KeywordFilter;
import me.zalvanix.sj.utils.SharePreferenceUtil;

/**
 * 启动页
 */
public class SplashActivity extends BaseLoginActivity {
    ImageView mBg;
    TextView mVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClearContentView(R.layout.activity_splash);
        // KeywordFilter is initialised off the UI thread, so layout and routing carry on while it
        // loads.
        new Thread() {
            @Override
            public void run() {
                KeywordFilter.getInstance().init(SplashActivity.this);

            }
        }.start();
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        ImageSize imageSize = new ImageSize(screenWidth, screenHeight);
        mBg = (ImageView) findViewById(R.id.splash_bg);
        mBg.setImageBitmap(ImageLoadTool.getImageLoader().loadImageSync("drawable://2130838035"));
        mVersionText = (TextView) findViewById(R.id.version_name);
        mVersionText.setText("v 1.6.1");
        setSwipeBackEnable(false);
        SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(this, "GuideSp");
        // The stored version and first-start flag are written before the guide opens, so the next
        // launch with the same version string skips the guide.
        if (!"1.6.1".equals(sharePreferenceUtil.getVersionCode()) || sharePreferenceUtil.isFirstStart()) {
            sharePreferenceUtil.setVersionCode("1.6.1");
            sharePreferenceUtil.setFirstStart(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goGuide();
                }
            }, 500);
            return;
        } else if (mUserManager.getCurrentUser() != null) {
            // updateUserInfos starts at once, while the jump to main waits 500 ms.
            updateUserInfos();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goMain();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goLogin();
                }
            }, 1500);
        }

    }


    /**
     * Each go method starts the next screen and then finishes the splash, so Back does not return
     * to it.
     */
    void goGuide() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", GuideActivity.TYPE_SPLASH);
        startAnimActivity(GuideActivity.class, bundle);
        finish();
    }

    void goMain() {
        UserHelper.goMain(mContext);
        finish();
    }

    void goLogin() {
        startAnimActivity(LoginActivity.class);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.getRealTimeSetting();
    }


}
