/*
 * Collects a feedback text, a feedback type and an interview flag, and saves them as a Feedback
 * record through the Bmob SDK. On a send click the code checks the network and reads the type from
 * the checked radio button's content description. It then rejects empty text or text equal to the
 * last submitted one. After a successful save, sendMessage looks up users flagged as developers
 * and pushes the text to the first one found. A TextWatcher trims the input to MAX_COUNT weighted
 * units, where printable ASCII counts as half, and shows how many units remain.
 */
package me.zalvanix.sj.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.NetworkUtil;
import com.talvitra.klob.sdk.widget.SwitchButton;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.model.bmob.Feedback;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.model.local.DMessage;
import me.zalvanix.sj.utils.CollectionUtils;

public class SendFeedbackActivity extends BaseActivity {

    private EditText mFeedbackEdit, mUserinfoEdit;
    private Button mSendBtn;
    private RadioGroup mFeedbackType;
    private RadioButton mDefaultRadioBtn;
    /**
     * Selection captured in afterTextChanged; the trimming loop deletes the character before the
     * cursor and moves both indexes back by one per pass.
     */
    private int editStart, editEnd;
    /**
     * Static, so the last submitted text is shared by every instance of this activity in the
     * process, and reopening the screen does not reset the duplicate check.
     */
    static String mMsg;
    private SwitchButton mInterviewSwitch;

    /**
     * Starts true like the switch, but it is only meaningful after a send click copies the switch
     * state into it.
     */
    boolean isInterview = true;

    private TextView mNumberText;

    /**
     * Measured in calculateLength units: for example 200 ASCII characters or 100 Chinese
     * characters both reach the limit.
     */
    private int MAX_COUNT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        initViews();
        bindEvent();
    }

    public void findView() {
        setContentView(R.layout.activity_sendfeedback);
        mFeedbackEdit = (EditText) findViewById(R.id.send_feedback_edit);
        mUserinfoEdit = (EditText) findViewById(R.id.send_userinfo_edit);
        mFeedbackType = (RadioGroup) findViewById(R.id.radiogroup_feedback_type);
        mSendBtn = (Button) findViewById(R.id.send_feedback_btn);
        mDefaultRadioBtn = (RadioButton) findViewById(R.id.default_type_radiobutton);
        mNumberText = (TextView) findViewById(R.id.number_text);
        mInterviewSwitch = (SwitchButton) findViewById(R.id.switch_interview);
    }

    @Override
    public void initViews() {
        initTopBarForLeft("反馈建议");
        mFeedbackEdit.setHint("写上意见或建议，促进" + mContext.getResources().getString(R.string.app_name) + "发展");
        mDefaultRadioBtn.setChecked(true);
    }

    @Override
    public void bindEvent() {

        mInterviewSwitch.setChecked(true);

        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!NetworkUtil.isAvailable(mContext)) {
                    ShowToast(R.string.network_tips);
                } else {

                    // The default radio button checked in initViews guarantees a checked id. Its
                    // content description must be an integer string, because it is passed to
                    // Integer.parseInt below.
                    RadioButton rb = (RadioButton) findViewById(mFeedbackType.getCheckedRadioButtonId());
                    String typeStr = rb.getContentDescription().toString();

                    isInterview = mInterviewSwitch.isChecked();

                    final String content = mFeedbackEdit.getText().toString();
                    String phoneOrQQ = mUserinfoEdit.getText().toString();

                    if (!TextUtils.isEmpty(content)) {
                        // Only exact equality blocks a resend, so any edit to the text, even one
                        // character, lets it through.
                        if (content.equals(mMsg)) {
                            Toast.makeText(mContext, "请勿重复提交反馈", Toast.LENGTH_SHORT).show();
                        } else {
                            // mMsg is set before the save result is known and cleared again if the
                            // save fails, so the same text can then be resent.
                            mMsg = content;
                            saveFeedback(content, phoneOrQQ, Integer.parseInt(typeStr), isInterview);
                        }
                    } else {
                        Toast.makeText(mContext, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        mFeedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                editStart = mFeedbackEdit.getSelectionStart();
                editEnd = mFeedbackEdit.getSelectionEnd();
                /** 如果大于最大数，光标前移一位 */
                mFeedbackEdit.removeTextChangedListener(this);
                // Example with MAX_COUNT 100: 99 Chinese characters plus 3 typed ASCII characters
                // measure 99 + 1.5 = 100.5, which rounds to 101. One pass removes the last ASCII
                // character and leaves 100, which ends the loop.
                while (calculateLength(s.toString()) > MAX_COUNT) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;

                }
                // Writing the trimmed text back moves the cursor, so it is reset to the adjusted
                // editStart.
                mFeedbackEdit.setText(s);
                mFeedbackEdit.setSelection(editStart);
                mFeedbackEdit.addTextChangedListener(this);

                // Remaining units, never below zero after trimming: 10 ASCII characters measure 5,
                // so this shows 95.
                mNumberText.setText(String.valueOf(MAX_COUNT - calculateLength(mFeedbackEdit.getText().toString())));
            }
        });

    }

    /**
     * 计算反馈内容的长度，ASCII 字符按半个计
     */
    private long calculateLength(CharSequence c) {
        // Codes 1 to 126 add 0.5 each; code 0, code 127 and every non-ASCII character add 1.
        // Math.round rounds halves up, so 3 ASCII characters count as 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }

        return Math.round(len);
    }


    /**
     * 发送给开发人员
     *
     * @param message 反馈内容
     */
    private void sendMessage(final String message) {
        // Only the first matching user receives the push; an empty result sends nothing.
        BmobQuery<User> query = new BmobQuery<User>();
        query.addWhereEqualTo("isDeveloper", true);
        query.findObjects(mContext, new FindListener<User>() {

            @Override
            public void onSuccess(List<User> users) {
                if (CollectionUtils.isNotNull(users)) {
                    DMessage dMessage = new DMessage(users.get(0));
                    dMessage.setMsg1(message);
                    dMessage.setType1(4);
                    FeedPushManager.getInstance(mContext).push(dMessage);
                }
            }

            @Override
            public void onError(int i, String s) {
                L.e(TAG, i, s);
            }
        });
    }

    /**
     * Save feedback.
     *
     * @param content   the content
     * @param phoneOrqq the phone or qq
     * @param type      the feedback type
     * @param interview whether the user accepts an interview
     */
    private void saveFeedback(final String content, String phoneOrqq, int type, boolean interview) {
        Feedback feedback = new Feedback();
        feedback.setContent(content);
        feedback.setPhoneOrqq(phoneOrqq);
        feedback.setType(type);
        feedback.setInterview(interview);
        // The save is asynchronous and its callbacks run after the click handler has returned.
        feedback.save(this, new SaveListener() {

            @Override
            public void onSuccess() {
                // Push errors are only logged, so the success toast and closing the screen happen
                // whatever sendMessage's query returns.
                sendMessage(content);
                Toast.makeText(mContext, "您的反馈信息已发送", Toast.LENGTH_SHORT).show();
                SendFeedbackActivity.this.onBackPressed();
                L.i("bmob", "反馈信息已保存到服务器");
            }

            @Override
            public void onFailure(int code, String msg) {
                // Clearing the remembered text lets the user resend the same content after a
                // failed save.
                mMsg = null;
                Toast.makeText(mContext, "反馈信息发送失败", Toast.LENGTH_SHORT).show();
                L.e("bmob", "保存反馈信息失败：" + msg);
            }
        });
    }

}
