// Stand-in for the klob SDK's CustomDialog: a dialog with an edit text that hands the typed text to onText, and
// tinting an AlertDialog's title divider with the theme's accent color.
package com.talvitra.klob.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

public class CustomDialog {

    public static void dialogWithEditext(Context context, String title, final EditListener listener) {
        final EditText editText = new EditText(context);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onText(editText.getText().toString());
                    }
                }).setNegativeButton("取消", null).create();
        dialog.show();
        dialogTitleLineColor(context, dialog);
        listener.onShow(dialog);
    }

    /** Call after show(), once the dialog's views exist. */
    public static void dialogTitleLineColor(Context context, AlertDialog dialog) {
        int id = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = id == 0 ? null : dialog.findViewById(id);
        TypedValue value = new TypedValue();
        if (divider != null && context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            divider.setBackgroundColor(value.data);
        }
    }

    public static abstract class EditListener {

        public void onShow(AlertDialog dialog) {
        }

        public abstract void onText(String text);
    }
}
