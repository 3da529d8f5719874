/*
 * Shows switches for notification, voice, vibrate and photo-rotation preferences and keeps them in
 * step with the app's shared-preference helper. onCreate runs findView, then initViews, which runs
 * initData and then bindEvent. initData reads the stored flags into the switches. bindEvent then
 * attaches listeners that write each later change back to the helper. The notification switch also
 * shows or hides the voice and vibrate rows and the two views view1 and view2, both when the
 * stored state is loaded and on every toggle.
 */
package me.zalvanix.sj.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.talvitra.klob.sdk.widget.SwitchButton;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.utils.SharePreferenceUtil;

public class NotificationActivity extends BaseActivity {

    /**
     * Assigned only in initData from the app singleton and null before that, so every listener set
     * in bindEvent depends on initData having run first.
     */
    SharePreferenceUtil mSharedUtil;

    // 通知栏提醒
    private SwitchButton mNotificationSwitch;
    // 语音提醒
    private SwitchButton mVoiceSwitch;
    // 震动提醒
    private SwitchButton mVibrateSwitch;
    // 旋转照片
    private SwitchButton mRotatePhotoSwitch;
    // 声音，震动
    private RelativeLayout rl_switch_vibrate, rl_rotate_photo, rl_switch_voice;
    View view1, view2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // findView must come first because initData and bindEvent dereference the switches, rows
        // and views it assigns.
        findView();
        initViews();
    }

    public void findView() {
        initTopBarForLeft("功能设置");
        rl_switch_voice = (RelativeLayout) findViewById(R.id.rl_switch_voice);
        rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        mNotificationSwitch = (SwitchButton) findViewById(R.id.switch_notification);
        mRotatePhotoSwitch = (SwitchButton) findViewById(R.id.switch_rotate_photo);
        mVoiceSwitch = (SwitchButton) findViewById(R.id.switch_voice);
        mVibrateSwitch = (SwitchButton) findViewById(R.id.switch_vibrate);

    }

    @Override
    public void initViews() {
        // initData runs before bindEvent so the stored states are applied while no listener is
        // attached. Loading therefore writes nothing back, and mSharedUtil exists before any
        // listener can use it.
        initData();
        bindEvent();
    }

    @Override
    public void bindEvent() {
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The flag is saved first, then the sub-options are shown or hidden. GONE rows
                // take no layout space, and turning notifications off leaves the stored voice and
                // vibrate values unchanged.
                mSharedUtil.setPushNotifyEnable(isChecked);
                if (isChecked) {
                    rl_switch_vibrate.setVisibility(View.VISIBLE);
                    rl_switch_voice.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                } else {
                    rl_switch_vibrate.setVisibility(View.GONE);
                    rl_switch_voice.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                }
            }
        });
        // Each remaining switch only saves its own flag and changes no visibility.
        mVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mSharedUtil.setAllowVoiceEnable(isChecked);
            }
        });

        mRotatePhotoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mSharedUtil.setRotatePhoto(isChecked);
            }
        });

        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedUtil.setAllowVibrateEnable(isChecked);
            }
        });
    }

    void initData() {
        // 获取保存在本地的开关状态
        mSharedUtil = MyApp.getInstance().getSpUtil();
        // No listener fires here yet, so the visibility branch below repeats the listener's logic
        // to match the stored notification state.
        mNotificationSwitch.setChecked(mSharedUtil.isAllowPushNotify());
        if (mNotificationSwitch.isChecked()) {
            rl_switch_vibrate.setVisibility(View.VISIBLE);
            rl_switch_voice.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        } else {
            rl_switch_vibrate.setVisibility(View.GONE);
            rl_switch_voice.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }
        mVoiceSwitch.setChecked(mSharedUtil.isAllowVoice());
        mVibrateSwitch.setChecked(mSharedUtil.isAllowVibrate());
        mRotatePhotoSwitch.setChecked(mSharedUtil.needRotatePhoto());
    }
}
