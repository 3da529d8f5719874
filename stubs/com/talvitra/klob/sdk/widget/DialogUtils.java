// Stand-in for the klob SDK's DialogUtils: a two-button AlertDialog that reports confirm or cancel.
package com.talvitra.klob.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils {

    public interface ConfirmListener {
        void onClick();
    }

    public interface CancelListener {
        void onClick();
    }

    public static void showSelectDialog(Context context, String title, ConfirmListener confirm) {
        showSelectDialog(context, title, null, confirm);
    }

    public static void showSelectDialog(Context context, String title, String message, ConfirmListener confirm) {
        showSelectDialog(context, title, message, "确定", "取消", confirm, null);
    }

    public static void showSelectDialog(Context context, int title, int message, ConfirmListener confirm,
                                        CancelListener cancel) {
        showSelectDialog(context, context.getString(title), context.getString(message), "确定", "取消", confirm, cancel);
    }

    /** An empty message shows the title only; cancel may be null. */
    public static void showSelectDialog(Context context, String title, String message, String ok, String no,
                                        final ConfirmListener confirm, final CancelListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirm != null) {
                            confirm.onClick();
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancel != null) {
                            cancel.onClick();
                        }
                    }
                });
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.show();
    }
}
