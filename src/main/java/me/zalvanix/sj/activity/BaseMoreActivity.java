package me.zalvanix.sj.activity;

import com.talvitra.klob.sdk.widget.ActionSheet;

import me.zalvanix.sj.R;

/**
 * 带底部操作菜单（ActionSheet）的页面基类；子类在 showActionSheet 里建 sheet 并处理 onOtherButtonClick
 */
public class BaseMoreActivity extends BaseLoginActivity implements ActionSheet.ActionSheetListener {

    protected ActionSheet sheet;

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    public void showActionSheet() {
        setTheme(R.style.ActionSheetStyleIOS7);
    }
}
