/*
 * Screen that edits one text value and hands it back to the caller. The intent supplies the top
 * bar title, a label text and a hint. The right top bar button checks the trimmed input and, if it
 * is not empty, returns it as the result under "updateBackContent" with RESULT_OK, then closes the
 * screen.
 */
package me.zalvanix.sj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.klob.sdk.widget.TopBar;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;

/**
 * 修改一项资料（昵称、签名）：确定后以 updateBackContent 返回
 */
public class UpdateInfoActivity extends BaseActivity {
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        initViews();
    }

    @Override
    public void initViews() {
        // The same hint is shown in the empty field and as the toast when the user confirms with
        // nothing entered.
        final String hint = getIntent().getStringExtra("UPDATE_EDIT_HINT");
        initTopBarForBoth(getIntent().getStringExtra("updateActionbarName"), R.drawable.top_bar_true_btn,
                new TopBar.onRightImageButtonClickListener() {
                    @Override
                    public void onClick() {
                        // Because the text is trimmed, input made only of spaces counts as empty,
                        // and the returned value has no outer spaces.
                        String content = mEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ShowToast(hint);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("updateBackContent", content);
                        // The result is set before finish() so that it is delivered with the
                        // closing activity.
                        setResult(RESULT_OK, intent);
                        finish();
                        out();
                    }
                });
        ((TextView) findViewById(R.id.update_info_text)).setText(getIntent().getStringExtra("updateText"));
        // mEditText is assigned after the listener is created; the listener reads it only on a
        // click, and by then it is set.
        mEditText = (EditText) findViewById(R.id.update_info_edit);
        mEditText.setHint(hint);
    }
}
