/*
 * Stand-in for the summerxia date selector's DateTimeSelectorDialogBuilder: a DatePicker in an AlertDialog whose
 * save button hands the chosen date to OnSaveListener as "yyyy-MM-dd".
 */
package com.summerxia.dateselector.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Locale;

public class DateTimeSelectorDialogBuilder {
    private final Context mContext;
    private OnSaveListener mListener;

    private DateTimeSelectorDialogBuilder(Context context) {
        mContext = context;
    }

    public static DateTimeSelectorDialogBuilder getInstance(Context context) {
        return new DateTimeSelectorDialogBuilder(context);
    }

    public DateTimeSelectorDialogBuilder setOnSaveListener(OnSaveListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        final DatePicker picker = new DatePicker(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle("选择日期")
                .setView(picker)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onSaveSelectedDate(String.format(Locale.US, "%04d-%02d-%02d",
                                    picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnSaveListener {
        void onSaveSelectedDate(String date);
    }
}
