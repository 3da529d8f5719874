/*
 * Adds no-op ActionSheet callbacks to BaseFragment; showActionSheet only sets the ActionSheet
 * style theme on the context and shows nothing.
 */
package me.zalvanix.sj.fragment;

import com.talvitra.klob.sdk.widget.ActionSheet;

import me.zalvanix.sj.R;

public class BaseMoreFragment extends BaseFragment implements ActionSheet.ActionSheetListener {

    protected ActionSheet sheet;

    @Override
    public void onOtherButtonClick(
            ActionSheet actionSheet, int index) {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    public void showActionSheet() {
        getContext().setTheme(R.style.ActionSheetStyleIOS7);
    }
}
