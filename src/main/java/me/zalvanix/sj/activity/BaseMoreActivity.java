/*
 * Adds two things to logged-in screens. The first is a receiver that finishes the screen when a
 * "register.success.finish" broadcast arrives; it is registered in onCreate and unregistered in
 * onDestroy. The second is a set of empty ActionSheet callbacks for subclasses to override.
 */
package me.zalvanix.sj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talvitra.klob.sdk.widget.ActionSheet;

import me.zalvanix.sj.R;

/**
 * 带底部操作菜单（ActionSheet）的页面基类；子类在 showActionSheet 里建 sheet 并处理 onOtherButtonClick
 */
public class BaseMoreActivity extends BaseLoginActivity implements ActionSheet.ActionSheetListener {

    protected ActionSheet sheet;

    // 注册成功后关闭登录页
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mFinishReceiver, new IntentFilter("register.success.finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Only sets the action sheet theme on this activity, ahead of the sheet an overriding subclass
     * builds; on its own it shows nothing.
     */
    public void showActionSheet() {
        setTheme(R.style.ActionSheetStyleIOS7);
    }
}
