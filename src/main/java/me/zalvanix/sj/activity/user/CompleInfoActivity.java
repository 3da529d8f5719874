/*
 * Drives the profile-completion screen. It loads the current user from the backend and shows their
 * fields. The user can edit avatar, nickname, gender, sexual orientation, birthday, city and
 * signature, and each edit is saved at once and then reloaded through initMeInfo. Submitting marks
 * the profile complete and, if an invitation code was typed, checks the device and the code before
 * rewarding inviter and user; then goMain saves mUser and opens MainActivity. mUser is shared
 * state that every reload replaces, and mProvider carries the camera and crop flow from
 * showAlbumDialog into onActivityResult.
 */
package me.zalvanix.sj.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.inteface.MsgTag;
import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talvitra.klob.sdk.common.PhoneInfo;
import com.talvitra.klob.sdk.photo.CameraProvider;
import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.photo.model.ImageInfo;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.utils.CustomDialog;
import com.talvitra.klob.sdk.widget.DialogUtils;
import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.ActivityBase;
import me.zalvanix.sj.activity.MainActivity;
import me.zalvanix.sj.activity.setting.CityPickerActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.sdkui.photo.PhotoPickActivity;
import me.zalvanix.sj.utils.CollectionUtils;

/**
 * Acts as the click listener for every editable row, and the request codes below tell apart the
 * results that come back to onActivityResult.
 */
public class CompleInfoActivity extends ActivityBase implements OnClickListener {
    //选择城市
    public static final int UPDATE_CITY = 23;
    //编辑昵称
    public static final int UPDATE_NICK_CONTENT = 20;
    //编辑学校
    public static final int UPDATE_SCHOOL_CONTENT = 22;
    //提示窗口
    AlertDialog albumDialog;
    //性别数组
    private String[] sexs;
    /**
     * Orientation labels from R.array.sexlvs, indexed by the stored sexlove value in loadData and
     * by the dialog position in setSexsLove, so both must keep the same order.
     */
    private String[] sexlvs;
    //编辑签名
    public static final int UPDATE_SIGNATURE_CONTENT = 21;
    /**
     * Request code for PhotoPickActivity; its result is handed to mProvider for cropping rather
     * than saved directly.
     */
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;
    //头像
    private ImageView mAvatarImg;
    //性别view
    private TextView mGenderText;
    private RelativeLayout mSexLoveLayout;
    private TextView mSexloveText;
    //邀请码
    private TextView mInvitationText;
    /**
     * Starts empty, may be filled from the launching intent, and is overwritten from the text
     * field at submit time; verifyInvitationCode parses it as an Integer.
     */
    private String invitationCode = "";
    //昵称view
    private TextView mNickText;
    //城市view
    private TextView mCityText;
    //签名view
    private TextView mSignatureText;
    //选项view
    private RelativeLayout mAvatarLayout, mNickLayout, mGenderLayout, mSignatureLayout,mCityLayout,mAgeLayout;
    private TextView mAgeText;

    /**
     * The submit button has its own listener in initView and is not routed through onClick(View).
     */
    private TextView mSubmitBtn;

    //当前用户
    private User mUser;

    private static final String USER_ID = "user_id_";

    /**
     * Holds the current epoch milliseconds as a string, set each time the album option is chosen.
     */
    String dateTime;

    /**
     * Request code passed to redirectToLogin by updateNick, updateAge and updateSign when no user
     * is logged in.
     */
    static final int UPDATE_NICK = 12;

    /**
     * Null until showAlbumDialog first runs and replaced on every run, which is why
     * onActivityResult checks it before forwarding.
     */
    CameraProvider mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        // The code is taken only when the extra exists and is non-empty, and it is trimmed so
        // surrounding spaces cannot break the later integer parse.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("invitationCode")
                && !TextUtils.isEmpty(getIntent().getExtras().getString("invitationCode"))) {
            invitationCode = getIntent().getExtras().getString("invitationCode").trim();
        }
        sexs = getResources().getStringArray(R.array.sexs);
        sexlvs = getResources().getStringArray(R.array.sexlvs);
        // Views must be found before initView touches them, and initMeInfo and
        // disableInvitationIfUsed come last because their async callbacks write into those views.
        updateDefaultInfo();
        findView();
        initView();
        bindEvent();
        initMeInfo();
        disableInvitationIfUsed();
    }


    private void updateDefaultInfo() {
        updateUserInfos();
        UserHelper.firstFav(this);
    }


    void initData() {
        // Seeds mUser with the locally cached user so that the submit and update paths have an
        // object before the backend fetch in initOtherInfo replaces it.
        mUser = UserHelper.getCurrentUser();
    }

    public void findView() {
        mInvitationText = (TextView) findViewById(R.id.activity_setting_invitation_text);

        mAgeLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_age_layout);
        mAgeText = (TextView) findViewById(R.id.activity_setting_user_age_text);

        mAvatarImg = (ImageView) findViewById(R.id.activity_setting_user_avatar_img);
        mGenderLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_gender_layout);
        mNickLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_nick_layout);
        mCityLayout = (RelativeLayout) findViewById(R.id.activity_setting_city_layout);
        mAvatarLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_avatar_layout);
        mSignatureLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_sign_layout);
        mNickText = (TextView) findViewById(R.id.activity_setting_user_nick_text);
        mGenderText = (TextView) findViewById(R.id.activity_setting_user_gender_text);
        mCityText = (TextView) findViewById(R.id.activity_setting_city_text);
        mSignatureText = (TextView) findViewById(R.id.activity_setting_user_sign_text);

        mSexloveText = (TextView) findViewById(R.id.activity_setting_user_sex_love_text);
        mSexLoveLayout = (RelativeLayout) findViewById(R.id.activity_setting_user_sex_love_layout);

        mSubmitBtn = (TextView) findViewById(R.id.submit);
    }

    public void initView() {
        initData();
        initTopBarForLeft("完善资料");

        // Pre-fills the field with the intent's code; disableInvitationIfUsed may overwrite it
        // once its query returns.
        mInvitationText.setText(invitationCode);

        mSexLoveLayout.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mNickLayout.setOnClickListener(this);
        mSignatureLayout.setOnClickListener(this);
        mCityLayout.setOnClickListener(this);
        mAgeLayout.setOnClickListener(this);

        mSubmitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is changed or saved until the user confirms this dialog.
                DialogUtils.showSelectDialog(mContext, "性别将不能修改", "确认提交？", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onClick() {
                        mUser.setIsComplete(true);
                        // TextUtils.isEmpty is true for both null and "", so a null avatar or
                        // address is saved as an empty string while a set value is left alone.
                        if (TextUtils.isEmpty(mUser.getAvatar())) {
                            mUser.setAvatar("");
                        }
                        if (TextUtils.isEmpty(mUser.getAddress())) {
                            mUser.setAddress("");
                        }
                        // The field is read at confirm time, so edits typed by the user count; if
                        // it is blank or still shows the used-code notice, verification is skipped
                        // and the profile is saved directly.
                        invitationCode = mInvitationText.getText().toString().trim();
                        if (!TextUtils.isEmpty(invitationCode)
                                && !invitationCode.equals("您的手机已经使用过邀请码")) {
                            verifyInvitationCodeRepeat();
                        } else {
                            goMain();
                        }
                    }
                });
            }
        });

    }

    /**
     * 若本设备已使用过邀请码，则禁用邀请码输入
     */
    void disableInvitationIfUsed() {
        // Looks for QUser rows registered from this device; any row with myInvitationCode above
        // zero means this phone has already redeemed a code.
        BmobQuery<QUser> userQuery = new BmobQuery<QUser>();

        userQuery.addWhereEqualTo("userDeviceId", PhoneInfo.getDeviced(mContext));
        userQuery.findObjects(mContext, new SimpleFindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                if (CollectionUtils.isNotNull(list)) {
                    for (QUser qUser : list) {
                        if (qUser.getMyInvitationCode() != null && qUser.getMyInvitationCode() > 0) {
                            // Replacing the text with the notice makes the submit handler skip
                            // verification, and disabling the field stops the user from typing a
                            // code over it.
                            mInvitationText.setText("您的手机已经使用过邀请码");
                            mInvitationText.setEnabled(false);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * 检查本设备是否已使用过邀请码，未使用则继续校验邀请码
     */
    void verifyInvitationCodeRepeat() {
        L.e(TAG, invitationCode);
        BmobQuery<QUser> userQuery = new BmobQuery<QUser>();

        userQuery.addWhereEqualTo("userDeviceId", PhoneInfo.getDeviced(mContext));
        userQuery.findObjects(mContext, new SimpleFindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                if (CollectionUtils.isNotNull(list)) {
                    for (QUser qUser : list) {
                        // If any row for this device has a code, the toast shows 10060, the field
                        // switches to the notice and the flow stops without saving; a second
                        // submit then takes the direct save path.
                        if (qUser.getMyInvitationCode() != null && qUser.getMyInvitationCode() > 0) {
                            errorMsg(10060);
                            mInvitationText.setText("您的手机已经使用过邀请码");
                            return;
                        }
                    }
                    // An empty result and a result with no used code both lead to the same next
                    // step.
                    verifyInvitationCode();
                } else {
                    verifyInvitationCode();
                }
            }
        });
    }

    /**
     * 校验邀请码，有效则奖励经验并进入主页
     */
    void verifyInvitationCode() {
        BmobQuery<QUser> qUserBmobQuery = new BmobQuery<>();
        // Including the pointer field makes qUser.getUser() carry the inviter's User, which the
        // push below needs.
        qUserBmobQuery.include("user");
        try {
            // A non-numeric or out-of-range text such as "abc" or "99999999999" throws here, so
            // the toast shows 10058 and nothing is saved.
            qUserBmobQuery.addWhereEqualTo("invitationCode", Integer.valueOf(invitationCode));
        } catch (NumberFormatException e) {
            L.e(TAG, "邀请码无效 1" + invitationCode);
            errorMsg(10058);
            return;
        }
        qUserBmobQuery.findObjects(mContext, new SimpleFindListener<QUser>() {
            @Override
            public void onSuccess(List<QUser> list) {
                if (CollectionUtils.isNotNull(list)) {
                    // Only the first row with a matching code is considered, even if several rows
                    // share it.
                    QUser qUser = list.get(0);
                    // A code whose owner registered from this same device is rejected with 10059,
                    // so a phone cannot redeem its own code.
                    if (qUser.getUserDeviceId().equals(PhoneInfo.getDeviced(mContext))) {
                        L.e(TAG, "邀请码无效 2" + invitationCode);
                        errorMsg(10059);
                        return;
                    }
                    // The inviter's count is incremented and saved without waiting for the result
                    // before the flow continues.
                    qUser.increment("invitationNum");
                    qUser.update(mContext);
                    //推送邀请信息
                    FeedPushManager.getInstance(mContext).pushInvitation(qUser.getUser());

                    // Records the redeemed code on the current user's QUser row; this is what
                    // makes later device queries see myInvitationCode above zero.
                    UserHelper.getUserWrapper(mContext, mUser, new UserHelper.QUserListener() {
                        @Override
                        public void onSuccess(QUser qUser) {
                            qUser.setMyInvitationCode(Integer.valueOf(invitationCode));
                            qUser.update(mContext);
                        }
                    });
                    // The reward only changes the local mUser; it is saved together with
                    // isComplete by the update in goMain, e.g. exp 30 is stored as 30 plus
                    // INVITATION_EXP.
                    mUser.setExp(mUser.getExp() + Controller.INVITATION_EXP);
                    goMain();
                } else {
                    // No row carries this code, so it is reported with the same 10058 as an
                    // unparsable code.
                    L.e(TAG, "邀请码无效 1" + invitationCode);
                    errorMsg(10058);
                }

            }
        });
    }

    /**
     * Shows a toast with the code: 10058 for an unknown or unparsable code, 10059 for this
     * device's own code, 10060 when this device already used one.
     */
    void errorMsg(int errcode) {
        ShowToast("邀请码无效 " + "错误码" + errcode);
    }

    void goMain() {
        // Navigation and finish() happen only in onSuccess, so if the save does not succeed the
        // user stays on this screen.
        mUser.update(mContext, new SimpleUpdateListener() {
            @Override
            public void onSuccess() {
                UserHelper.pushMsgToMe(mContext);
                startAnimActivity(MainActivity.class);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns the user to LoginActivity instead of to whatever screen lies behind this
        // one.
        startAnimActivity(LoginActivity.class);
        super.onBackPressed();
    }

    /**
     * 加载数据
     */
    private void loadData(User user) {
        L.e(TAG + "3", mUser);
        if (user != null) {
            // An empty address leaves the current city text in place, for example a value just set
            // by updateCity.
            if (!TextUtils.isEmpty(user.getAddress()))
                mCityText.setText(user.getAddress());
            mAgeText.setText(user.getBirthday());
            // Gender and sexlove are used directly as array indexes, so they must lie within the
            // label arrays; for example, gender 1 shows sexs[1].
            mGenderText.setText(sexs[user.getGender()]);
            mSexloveText.setText(sexlvs[user.getSexlove()]);
            mNickText.setText(user.getNick());
            mSignatureText.setText(user.getSignature());

            ImageLoadTool.getInstance().loadAvatar(mAvatarImg, user.getAvatar());
        }
    }

    /**
     * 初始化当前用户信息
     */
    private void initMeInfo() {
        // Does nothing when no user is cached locally; otherwise the fresh copy is fetched by
        // username.
        User user = UserHelper.getCurrentUser();
        if (user != null) {
            initOtherInfo(user.getUsername());
        }
    }

    /**
     * 初始化个人信息
     */
    private void initOtherInfo(String username) {
        mUserManager.queryUser(username, new FindListener<User>() {

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "onError onError:" + msg);
            }

            @Override
            public void onSuccess(List<User> list) {
                if (list != null && list.size() > 0) {
                    // The first match replaces mUser, so later edits such as updateGender and the
                    // final save in goMain work on this fetched object.
                    mUser = list.get(0);
                    L.e(TAG + "1", mUser);
                    updateUserInfos();
                    // A second fetch refreshes the object; it replaces mUser only when
                    // privateAddress is non-empty, but the screen is always redrawn from what it
                    // returns.
                    mUser.getData(new SimpleGetListener<User>() {
                        @Override
                        public void onSuccess(User obj) {
                            super.onSuccess(obj);
                            if (!TextUtils.isEmpty(obj.getPrivateAddress()))
                                mUser = obj;
                            loadData(obj);
                            L.e(TAG + "2", obj);
                        }
                    });
                } else {
                    L.e(TAG, "onSuccess 查无此人");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch either opens a picker dialog or starts an activity for a result handled in
        // onActivityResult, with in() called after every launch.
        switch (v.getId()) {
            case R.id.activity_setting_user_avatar_layout:
                showAlbumDialog();
                break;
            case R.id.activity_setting_user_nick_layout:
                Intent nickIntent = new Intent(mContext, UpdateInfoActivity.class);
                nickIntent.putExtra("updateActionbarName", "修改昵称");
                nickIntent.putExtra("updateText", "昵称");
                nickIntent.putExtra("UPDATE_EDIT_HINT", "请输入昵称");
                // The new nickname comes back under UPDATE_NICK_CONTENT in the "updateBackContent"
                // extra.
                startActivityForResult(nickIntent, UPDATE_NICK_CONTENT);
                in();
                break;
            case R.id.activity_setting_user_gender_layout:
                setSexs();
                break;
            case R.id.activity_setting_user_sex_love_layout:
                setSexsLove();
                break;
            case R.id.activity_setting_user_age_layout:
                setAge();
                break;
            case R.id.activity_setting_city_layout:
                Intent cityIntent = new Intent(mContext, CityPickerActivity.class);
                // Passes the city now shown so the picker can start from it; the choice returns
                // under UPDATE_CITY as the "location" extra.
                cityIntent.putExtra("location", mCityText.getText().toString());
                startActivityForResult(cityIntent, UPDATE_CITY);
                in();
                break;
            case R.id.activity_setting_user_sign_layout:
                Intent signatureIntent = new Intent(mContext, UpdateInfoActivity.class);
                signatureIntent.putExtra("updateActionbarName", "个性签名");
                signatureIntent.putExtra("updateText", "签名");
                signatureIntent.putExtra("UPDATE_EDIT_HINT", "请输入签名");
                startActivityForResult(signatureIntent, UPDATE_SIGNATURE_CONTENT);
                in();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including nickname and city ones and cancelled ones, is forwarded to the
        // provider before the RESULT_OK check, so it can finish its camera or crop step.
        if (mProvider!=null){
            mProvider.onActivityResult(requestCode, resultCode, data);
        }
        // 仅处理成功返回的结果
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_NICK_CONTENT:
                    // The nickname and signature branches read the extras without a null check,
                    // unlike the city and photo branches.
                    updateNick(data.getExtras().getString("updateBackContent"));
                    break;
                case UPDATE_SIGNATURE_CONTENT:
                    updateSign(data.getExtras().getString("updateBackContent"));

                    break;
                case UPDATE_CITY:
                    if (data != null)
                        updateCity(data.getStringExtra("location"));
                    break;
                case RESULT_REQUEST_PICK_PHOTO:
                    if (data == null) {
                        L.e(TAG, "data is null ");
                        return;
                    }
                    // The picker returns an ImageInfo list under "data"; with EXTRA_MAX set to 1
                    // only the first entry is used, and its crop result comes back through
                    // cropFinish.
                    ArrayList<ImageInfo> imageInfoList = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    Uri uri = Uri.parse(imageInfoList.get(0).path);

                    mProvider.startZoom(uri);
                default:
                    break;
            }

        }
    }

    public void setAge() {
        // The date string from the selector is stored as the birthday exactly as given.
        DateTimeSelectorDialogBuilder.getInstance(mContext)
                .setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
                    @Override
                    public void onSaveSelectedDate(String date) {
                        updateAge(date);
                    }
                }).show();
    }


    /**
     * Builds a system crop request for a square 1:1 crop scaled to 120 by 120 pixels, with the
     * bitmap returned in the result extras under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        L.e(TAG, uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Sends the user to LoginActivity for a result under the given request code and explains why
     * with a toast.
     */
    private void redirectToLogin(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        in();
        ShowToast("请先登录。");
    }

    /**
     * 显示相册选择对话框
     */
    public void showAlbumDialog() {

        // A new provider is created each time the dialog opens: a finished photo goes straight to
        // cropping, and a finished crop is shown at once and then uploaded from its file path.
        mProvider = new CameraProvider(this, new CameraProvider.CameraCallBack() {
            @Override
            public void cameraFinish(String imagePath) {
                mProvider.startZoom();
            }

            @Override
            public void cropFinish(Bitmap bitmap, String iconPath) {
                mAvatarImg.setImageBitmap(bitmap);
                updateAvatar(iconPath);
            }
        });

        albumDialog = new AlertDialog.Builder(mContext).create();

        albumDialog.setCanceledOnTouchOutside(true);

        // The content view is set after show(), once the dialog has built its own layout, so this
        // custom layout replaces it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_usericon, null);

        albumDialog.show();
        albumDialog.setContentView(v);
        albumDialog.getWindow().setGravity(Gravity.CENTER);

        TextView albumPic = (TextView) v.findViewById(R.id.album_pic);
        TextView cameraPic = (TextView) v.findViewById(R.id.camera_pic);

        albumPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
                Date date = new Date(System.currentTimeMillis());
                dateTime = date.getTime() + "";
                getAvatarFromAlbum();
            }
        });
        cameraPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();
                getAvatarFromCamera();
            }
        });
    }

    private void getAvatarFromCamera() {
        // The camera result returns through onActivityResult, which forwards it to mProvider.
        mProvider.startCamera();
        in();
    }

    private void getAvatarFromAlbum() {

        Intent intent = new Intent(mContext, PhotoPickActivity.class);
        // EXTRA_MAX of 1 limits the picker to a single image.
        intent.putExtra("EXTRA_MAX", 1);
        startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
        in();
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        // Shows a progress dialog while an ADD_CONTACT tag message is sent to mUser's objectId,
        // and cancels the dialog on both outcomes.
        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("loading");//加载
        dialog.show();
        BmobChatManager.getInstance(this).sendTagMessage(MsgTag.ADD_CONTACT, mUser.getObjectId(),
                new PushListener() {

                    @Override
                    public void onSuccess() {
                        dialog.cancel();
                        ShowToast("发送请求成功，等待对方验证！");
                    }

                    @Override
                    public void onFailure(int code, final String msg) {
                        dialog.cancel();
                        ShowToast("发送请求成功，等待对方验证！");
                        L.e(TAG, "发送请求失败:" + msg);
                    }
                });
    }


    void setSexs() {
        // The chosen position `which` is stored as the gender, so R.array.sexs must keep the same
        // order that loadData uses to show it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("性别").setItems(R.array.sexs,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateGender(which);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        CustomDialog.dialogTitleLineColor(mContext, dialog); // 修改标题线的颜色
    }


    /**
     * Changes mUser and saves it; on success initMeInfo fetches the user again and redraws the
     * screen, so the text changes only after the save.
     */
    private void updateSexlove(final int sexlove) {
        mUser.setSexlove(sexlove);
        mUser.update(mContext, new UpdateListener() {

            @Override
            public void onSuccess() {
                initMeInfo();
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("更新信息失败。请检查网络~");
            }
        });
    }

    /**
     * 性别取向
     */
    void setSexsLove() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("性取向").setItems(R.array.sexlvs,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateSexlove(which);
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
        CustomDialog.dialogTitleLineColor(mContext, dialog); // 修改标题线的颜色
    }

    /**
     * Follows the same pattern as updateSexlove: the field is set on mUser, then saved, then
     * reloaded from the backend.
     */
    private void updateGender(final int gender) {
        mUser.setGender(gender);
        mUser.update(mContext, new UpdateListener() {

            @Override
            public void onSuccess() {
                initMeInfo();
            }

            @Override
            public void onFailure(int code, String msg) {
                ShowToast("更新信息失败。请检查网络~");
            }
        });
    }

    /**
     * A null path does nothing. Otherwise the file is uploaded first, and only then are the file
     * and its URL written to the cached user and saved.
     */
    private void updateAvatar(String iconPath) {
        if (iconPath != null) {
            final BmobFile file = new BmobFile(new File(iconPath));
            final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setTitleText("上传头像");
            dialog.setTitleText("Loading");
            dialog.setCancelable(false);
            dialog.show();
            file.upload(this, new UploadFileListener() {

                @Override
                public void onSuccess() {
                    // Updates the cached BmobUser rather than mUser; the initMeInfo call on
                    // success then fetches a fresh mUser that includes the new avatar.
                    final User currentUser = BmobUser.getCurrentUser(mContext, User.class);
                    currentUser.setAvatarImg(file);
                    currentUser.setAvatar(file.getFileUrl(mContext));
                    // The avatar view is refreshed from the uploaded URL before the user update
                    // finishes.
                    refreshAvatar(file.getFileUrl(mContext));
                    currentUser.update(mContext, new UpdateListener() {

                        @Override
                        public void onSuccess() {
                            initMeInfo();
                            ShowToast("更改头像成功。");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ShowToast("更新头像失败。请检查网络~");
                            L.i(TAG, "更新失败2-->" + msg);
                        }
                    });
                    // The progress dialog closes once the upload succeeds, without waiting for the
                    // user update started above.
                    dialog.cancel();
                }

                @Override
                public void onProgress(Integer percent) {
                    // The upload percentage is shown directly as the dialog's progress.
                    dialog.getProgressHelper().setInstantProgress(percent);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ShowToast("上传头像失败。请检查网络~");
                    L.i(TAG, "上传文件失败。" + code + "     " + msg);
                    dialog.cancel();
                }
            });
        }
    }


    /**
     * 加载头像
     */
    private void refreshAvatar(String avatar) {
        // A null or empty URL leaves the avatar shown now, for example the cropped bitmap set in
        // cropFinish.
        if (avatar != null && !avatar.equals("")) {
            ImageLoadTool.getInstance().loadAvatar(mAvatarImg, avatar);
        }
    }

    private void updateCity(final String city) {
        final User user = UserHelper.getCurrentUser();
        // The text is set before the logged-in check, so the chosen city shows even when nothing
        // is saved.
        mCityText.setText(city);
        if (user != null) {
            user.setAddress(city);
            user.update(mContext, new UpdateListener() {

                @Override
                public void onSuccess() {
                    initMeInfo();
                }

                @Override
                public void onFailure(int code, String msg) {
                    ShowToast("更新信息失败。请检查网络~");
                    L.i(TAG, "更新失败1-->" + msg);
                }
            });
        }
    }

    /**
     * Saves the nickname on the cached user and reloads on success; with no logged-in user it
     * redirects to login under UPDATE_NICK.
     */
    private void updateNick(final String nick) {
        final User user = BmobUser.getCurrentUser(mContext, User.class);
        if (user != null) {
            user.setNick(nick);
            user.update(mContext, new UpdateListener() {

                @Override
                public void onSuccess() {
                    initMeInfo();
                    L.i(TAG, "更新信息成功。");
                }

                @Override
                public void onFailure(int code, String msg) {
                    ShowToast("更新信息失败。请检查网络~");
                    L.i(TAG, "更新失败1-->" + msg);
                }
            });
        } else {
            //没有登录，则提示去登录。
            redirectToLogin(UPDATE_NICK);
        }
    }

    /**
     * Stores the selected date string as the birthday; with no logged-in user it also redirects to
     * login under UPDATE_NICK.
     */
    private void updateAge(final String age) {
        final User user = BmobUser.getCurrentUser(mContext, User.class);
        if (user != null) {
            user.setBirthday(age);
            user.update(mContext, new UpdateListener() {

                @Override
                public void onSuccess() {
                    initMeInfo();
                    L.i(TAG, "更新信息成功。");
                }

                @Override
                public void onFailure(int code, String msg) {
                    ShowToast("更新信息失败。请检查网络~");
                    L.i(TAG, "更新失败1-->" + msg);
                }
            });
        } else {
            //没有登录，则提示去登录。
            redirectToLogin(UPDATE_NICK);
        }
    }

    /**
     * Saves the signature with the same save, reload and login-redirect pattern as updateNick.
     */
    private void updateSign(final String signature) {
        final User user = BmobUser.getCurrentUser(mContext, User.class);
        if (user != null) {
            user.setSignature(signature);
            user.update(mContext, new UpdateListener() {

                @Override
                public void onSuccess() {
                    initMeInfo();
                    L.i(TAG, "更新信息成功。");
                }

                @Override
                public void onFailure(int code, String msg) {
                    ShowToast("更新信息失败。请检查网络~");
                    L.i(TAG, "更新失败1-->" + msg);
                }
            });
        } else {
            //没有登录，则提示去登录。
            redirectToLogin(UPDATE_NICK);
        }
    }


}
