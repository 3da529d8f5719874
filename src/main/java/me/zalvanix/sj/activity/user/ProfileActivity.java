/*
 * Shows a user's profile from the "user" extra, using the complete-info layout with its invitation
 * field and submit button hidden. The passed user is shown at once and redrawn when a fresh copy
 * arrives from the server. On the user's own profile, tapping nick, signature, city, sexlove or
 * birthday opens an editor, a picker or a dialog. Each result is written onto the current user and
 * sent with update, and the screen changes only after the server confirms.
 */
package me.zalvanix.sj.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;
import com.talvitra.klob.sdk.photo.ImageLoadTool;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ActivityBase;
import me.zalvanix.sj.activity.setting.CityPickerActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.User;

/**
 * 用户的详细资料（与完善资料同一布局）；自己的资料点击可修改，性别除外
 */
public class ProfileActivity extends ActivityBase implements View.OnClickListener {
    private User mUser;
    /**
     * True when the shown user is the signed-in one; it sets the title and decides whether any row
     * is clickable.
     */
    private boolean isMe;
    /**
     * Display labels, looked up with the user's gender and sexlove numbers as array indexes.
     */
    private String[] sexs;
    private String[] sexlvs;
    private ImageView mAvatarImg;
    private TextView mNickText, mGenderText, mSexloveText, mAgeText, mCityText, mSignatureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        mUser = (User) getIntent().getSerializableExtra("user");
        isMe = UserHelper.isCurrentUser(mContext, mUser);
        sexs = getResources().getStringArray(R.array.sexs);
        sexlvs = getResources().getStringArray(R.array.sexlvs);
        initViews();
        bindEvent();
        init();
    }

    @Override
    public void initViews() {
        initTopBarForLeft(isMe ? "我的资料" : "详细资料");
        mAvatarImg = (ImageView) findViewById(R.id.activity_setting_user_avatar_img);
        mNickText = (TextView) findViewById(R.id.activity_setting_user_nick_text);
        mGenderText = (TextView) findViewById(R.id.activity_setting_user_gender_text);
        mSexloveText = (TextView) findViewById(R.id.activity_setting_user_sex_love_text);
        mAgeText = (TextView) findViewById(R.id.activity_setting_user_age_text);
        mCityText = (TextView) findViewById(R.id.activity_setting_city_text);
        mSignatureText = (TextView) findViewById(R.id.activity_setting_user_sign_text);
        findViewById(R.id.activity_setting_invitation_text).setVisibility(View.GONE);
        findViewById(R.id.submit).setVisibility(View.GONE);
    }

    @Override
    public void bindEvent() {
        // Only the user's own profile gets click handlers, and the gender row is never bound, so
        // gender cannot be changed here.
        if (isMe) {
            findViewById(R.id.activity_setting_user_nick_layout).setOnClickListener(this);
            findViewById(R.id.activity_setting_user_sex_love_layout).setOnClickListener(this);
            findViewById(R.id.activity_setting_user_age_layout).setOnClickListener(this);
            findViewById(R.id.activity_setting_city_layout).setOnClickListener(this);
            findViewById(R.id.activity_setting_user_sign_layout).setOnClickListener(this);
        }
    }

    @Override
    public void init() {
        // The passed copy is shown first, so the screen is filled before the network answers; the
        // fresh copy then replaces mUser and is drawn over it.
        loadData(mUser);
        mUser.getData(new SimpleGetListener<User>() {
            @Override
            public void onSuccess(User user) {
                mUser = user;
                loadData(user);
            }
        });
    }

    private void loadData(User user) {
        mNickText.setText(user.getNick());
        // getGender and getSexlove must be valid indexes into the sexs and sexlvs arrays,
        // otherwise the lookup throws.
        mGenderText.setText(sexs[user.getGender()]);
        mSexloveText.setText(sexlvs[user.getSexlove()]);
        mAgeText.setText(user.getBirthday());
        mCityText.setText(user.getAddress());
        mSignatureText.setText(user.getSignature());
        ImageLoadTool.getInstance().loadAvatar(mAvatarImg, user.getAvatar());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_user_nick_layout:
                // Nick and signature both open UpdateInfoActivity; the request code tells
                // onActivityResult which field the returned text fills.
                updateInfo("修改昵称", "昵称", "请输入昵称", CompleInfoActivity.UPDATE_NICK_CONTENT);
                break;
            case R.id.activity_setting_user_sign_layout:
                updateInfo("个性签名", "签名", "请输入签名", CompleInfoActivity.UPDATE_SIGNATURE_CONTENT);
                break;
            case R.id.activity_setting_city_layout:
                Intent intent = new Intent(mContext, CityPickerActivity.class);
                // The current city text is sent so the picker can pre-check it, and the chosen
                // city comes back under the same key.
                intent.putExtra("location", mCityText.getText().toString());
                startActivityForResult(intent, CompleInfoActivity.UPDATE_CITY);
                in();
                break;
            case R.id.activity_setting_user_sex_love_layout:
                new AlertDialog.Builder(this).setTitle("性取向").setItems(R.array.sexlvs,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked position is stored as the sexlove value. It indexes
                                // the same sexlvs array used for display, so the choice and its
                                // label stay in step.
                                User user = UserHelper.getCurrentUser();
                                user.setSexlove(which);
                                update(user);
                            }
                        }).show();
                break;
            case R.id.activity_setting_user_age_layout:
                DateTimeSelectorDialogBuilder.getInstance(mContext)
                        .setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
                            @Override
                            public void onSaveSelectedDate(String date) {
                                // Edits go onto the signed-in user from UserHelper. This handler
                                // is bound only when isMe is true, so that is the user shown on
                                // screen.
                                User user = UserHelper.getCurrentUser();
                                user.setBirthday(date);
                                update(user);
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void updateInfo(String actionbarName, String text, String hint, int requestCode) {
        Intent intent = new Intent(mContext, UpdateInfoActivity.class);
        intent.putExtra("updateActionbarName", actionbarName);
        intent.putExtra("updateText", text);
        // These three extras set the editor's title, label and hint; the editor returns its text
        // as "updateBackContent".
        intent.putExtra("UPDATE_EDIT_HINT", hint);
        startActivityForResult(intent, requestCode);
        in();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or a result without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        User user = UserHelper.getCurrentUser();
        switch (requestCode) {
            case CompleInfoActivity.UPDATE_NICK_CONTENT:
                user.setNick(data.getStringExtra("updateBackContent"));
                break;
            case CompleInfoActivity.UPDATE_SIGNATURE_CONTENT:
                user.setSignature(data.getStringExtra("updateBackContent"));
                break;
            case CompleInfoActivity.UPDATE_CITY:
                user.setAddress(data.getStringExtra("location"));
                break;
            default:
                // Unknown request codes return before anything is sent.
                return;
        }
        update(user);
    }

    private void update(final User user) {
        // mUser and the screen change only after the server accepts the update; on failure the old
        // values stay shown and a toast appears.
        user.update(mContext, new UpdateListener() {
            @Override
            public void onSuccess() {
                mUser = user;
                loadData(user);
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("更新信息失败。请检查网络~");
            }
        });
    }
}
