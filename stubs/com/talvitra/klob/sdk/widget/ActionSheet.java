// Stand-in for the klob SDK's ActionSheet: a dialog at the bottom of the screen with the other buttons and a cancel
// button; a click on button i reports onOtherButtonClick(sheet, i), then onDismiss(sheet, false); cancel, back or
// a touch outside report onDismiss(sheet, true).
package com.talvitra.klob.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet {
    private final Dialog mDialog;
    private boolean mCancel = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheet(final Builder b) {
        mDialog = new Dialog(b.mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(b.mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i <= b.mOthers.length; i++) {
            final int index = i;
            Button button = new Button(b.mContext);
            button.setText(i < b.mOthers.length ? b.mOthers[i] : b.mCancelTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancel = index == b.mOthers.length;
                    if (!mCancel && b.mListener != null) {
                        b.mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    mDialog.dismiss();
                }
            });
            panel.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.setContentView(panel);
        mDialog.setCanceledOnTouchOutside(b.mCancelableOnTouchOutside);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (b.mListener != null) {
                    b.mListener.onDismiss(ActionSheet.this, mCancel);
                }
            }
        });
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mCancelTitle = "取消";
        private String[] mOthers = new String[0];
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOthers = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(this);
            sheet.mDialog.show();
            return sheet;
        }
    }
}
