/*
 * Runs the login screen: it signs users in to the Bmob account service and the Bmob IM service,
 * lets them enter as a visitor, and offers password recovery. onCreate fetches the IM manager,
 * then initViews looks up the views, init shows or hides optional entries from the app Setting,
 * and bindEvent wires the listeners. A typed login goes from the keyboard's done action or the
 * submit click, through a network check, to check(), which stores the fields, and then to login().
 * Password recovery goes through an action sheet to either SMS login or an email reset.
 */
package me.zalvanix.sj.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.im.BmobUserManager;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.LogInListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talvitra.klob.sdk.util.NetworkUtil;
import com.talvitra.klob.sdk.util.RuleUtil;
import com.talvitra.klob.sdk.utils.CustomDialog;
import com.talvitra.klob.sdk.widget.ActionSheet;
import com.talvitra.klob.thirdapi.wbapi.WbLogin;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseMoreActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Setting;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.third.ThirdApiHelper;
import me.zalvanix.sj.utils.L;

/**
 * 登录
 */
public class LoginActivity extends BaseMoreActivity implements
		View.OnClickListener {
	EditText et_username, et_password;
	TextView lostcode, btn_login, btn_register, visitor, version;
	WbLogin wbLogin;
	ImageView mIcon;
	/**
	 * Assigned once in onCreate, and only when still null, so login() can use it from its
	 * callback.
	 */
	protected BmobUserManager mUserManager;
	private View mRootContent;
	private LinearLayout mThirdLayout;
	private LinearLayout mRegisterLayout;

	/**
	 * Created in bindEvent, and onClick relies on it for the three third-party buttons.
	 */
	ThirdApiHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow(R.layout.activity_login);

		if (mUserManager == null)
			mUserManager = BmobUserManager.getInstance(this);

		// Must run before init and bindEvent, because both dereference the views found here.
		initViews();

		init();
		bindEvent();

		setSwipeBackEnable(false);
	}

	@Override
	public void initViews() {
		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		lostcode = (TextView) findViewById(R.id.btn_lost_code);
		visitor = (TextView) findViewById(R.id.btn_visitor);
		btn_login = (TextView) findViewById(R.id.submit);
		btn_register = (TextView) findViewById(R.id.btn_register);
		version = (TextView) findViewById(R.id.version);
		mIcon = (ImageView) findViewById(R.id.icon_d);

		// Both optional entries start hidden, and init then shows them if the Setting enables
		// them.
		lostcode.setVisibility(View.GONE);
		mThirdLayout = (LinearLayout) findViewById(R.id.third_layout);
		mThirdLayout.setVisibility(View.GONE);

		version.setText("v 1.6.1");
	}

	@Override
	public void bindEvent() {
		et_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						// Only the done action is handled. When offline it returns true to consume
						// the action; otherwise it returns false after check(), so the keyboard's
						// default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE ) {
							boolean isNetConnected = NetworkUtil.isAvailable(LoginActivity.this);
							if (!isNetConnected) {
								ShowToast(R.string.network_tips);
								return true;
							}
							check();
						}
						return false;
					}
				});

		mRootContent = getWindow().getDecorView().findViewById(
				android.R.id.content);
		mRootContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						mRootContent.getWindowVisibleDisplayFrame(r);
						int screenHeight = mRootContent.getRootView()
								.getHeight();

						// r.bottom is the position above soft keypad or
						// device button.
						// if keypad is shown, the r.bottom is smaller than
						// that before.
						int keypadHeight = screenHeight + (r.top - r.bottom);

						float rate = ((float) keypadHeight)
								/ screenHeight;
						if (rate > 0.3333333) {
							// keyboard is shown
							mRegisterLayout.setVisibility(View.GONE);
						} else {
							// keyboard is hidden
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mRegisterLayout.setVisibility(View.VISIBLE);
								}
							}, 100);

						}
					}
				});
		helper = new ThirdApiHelper(this);

		btn_login.setOnClickListener(this);

		btn_register.setOnClickListener(this);
		visitor.setOnClickListener(this);
		lostcode.setOnClickListener(this);

		findViewById(R.id.btn_weibo).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_weixin).setOnClickListener(this);
	}

	@Override
	public void init() {
		// The cached Setting is applied at once. setting.getData then refreshes it, and on success
		// stores the new copy in MyApp and applies the same two visibility rules again.
		Setting setting = MyApp.getSetting();
		if (setting.getEnableSms())
			lostcode.setVisibility(View.VISIBLE);
		else
			lostcode.setVisibility(View.GONE);

		if (setting.getEnableThird())
			mThirdLayout.setVisibility(View.VISIBLE);
		else
			mThirdLayout.setVisibility(View.GONE);

		setting.getData(new SimpleGetListener<Setting>() {
			@Override
			public void onSuccess(Setting obj) {
				MyApp.setSetting(obj);
				if (obj.getEnableSms())
					lostcode.setVisibility(View.VISIBLE);
				else
					lostcode.setVisibility(View.GONE);

				if (obj.getEnableThird())
					mThirdLayout.setVisibility(View.VISIBLE);
				else
					mThirdLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Filled by check(), which only calls login() when both are non-empty. Read again inside the
	 * login callback.
	 */
	private String mUserName, mUserPsd;

	private void login() {
		final SweetAlertDialog dialog = new SweetAlertDialog(
				mContext, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setCancelable(false);
		dialog.setTitleText("登录中");
		dialog.show();
		// Only the user name is lower-cased. The password is sent exactly as typed.
		BmobUser.loginByAccount(this, mUserName.toLowerCase(), mUserPsd, new LogInListener<User>() {
			@Override
			public void done(User user, BmobException ex) {
				// The IM login runs on every callback, even when the account login failed. Both use
				// the lower-cased name, as registration stores it.
				mUserManager.login(mUserName.toLowerCase(), mUserPsd, new SimpleSaveListener() {
					@Override
					public void onSuccess() {

					}
				});

				// The progress dialog is closed before either outcome, so it never stays up after
				// a reply.
				dialog.cancel();
				if (user != null) {
					updateUserInfos();
					UserHelper.goMain(mContext);
					Log.i("smile", "用户登陆成功");

				} else {
					L.b(TAG, ex);
					// Error code 101 shows the wrong name or password message, 9010 and 9016 show
					// the network tip, and any other code shows a generic failure.
					if (ex.getErrorCode() == 101)
						ShowToast("用户名或密码错误");
					else if (ex.getErrorCode() == 9010 || ex.getErrorCode() == 9016)
						ShowToast(R.string.network_tips);
					else
						ShowToast("登录失败");
				}
			}
		});
	}

	/**
	 * Signs in with a fixed account. Unlike login(), it makes no IM login call and does not log
	 * the exception.
	 */
	public void loginAsVisitor() {
		final SweetAlertDialog dialog = new SweetAlertDialog(
				mContext, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setCancelable(false);
		dialog.setTitleText("登录中");
		dialog.show();

		BmobUser.loginByAccount(this, "1234567890", "VISITOR_PASSWORD", new LogInListener<User>() {

			@Override
			public void done(User user, BmobException ex) {
				dialog.cancel();
				if (user != null) {
					updateUserInfos();
					UserHelper.goMain(mContext);
					Log.i("smile", "用户登陆成功");
				} else {
					if (ex.getErrorCode() == 9010 || ex.getErrorCode() == 9016)
						ShowToast(R.string.network_tips);
					else
						ShowToast("登录失败");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_weibo:
			// Only the Weibo handle is kept, because onActivityResult must forward results to it.
			wbLogin = helper.weiboLogin();
			break;
		case R.id.btn_qq:
			helper.qqLogin();
			break;
		case R.id.btn_weixin:
			helper.weixinLogin();
			break;
		case R.id.btn_visitor:
			loginAsVisitor();
			break;
		case R.id.btn_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startAnimActivity(intent);
			break;
		case R.id.btn_lost_code:
			showActionSheet();
			break;
		// Any click not matched above, which here is the submit button, hides the keyboard and,
		// when online, validates the input.
		default:
			hideSoftInputView();
			boolean isNetConnected = NetworkUtil.isAvailable(this);
			if (!isNetConnected) {
				ShowToast(R.string.network_tips);
				break;
			}
			check();

			break;
		}
	}

	@Override
	public void showActionSheet() {
		super.showActionSheet();

		// The button order here sets the indexes handled in onOtherButtonClick: 0 is SMS code
		// login and 1 is the email reset.
		sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")// 取消按钮文字
				.setOtherButtonTitles("手机验证码登录", "邮箱找回密码")
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			startAnimActivity(SmsCodeActivity_.class);
			break;
		case 1:
			CustomDialog.dialogWithEditext(mContext, "邮箱", new CustomDialog.EditListener() {

				@Override
				public void onShow(AlertDialog dialog) {

				}

				@Override
				public void onText(final String text) {
					// The address format is checked locally first, so a malformed address shows
					// the format toast and sends no request.
					if (RuleUtil.isEmail(text)) {
						BmobUser.resetPasswordByEmail(mContext, text,
								new ResetPasswordByEmailListener() {
							@Override
							public void onSuccess() {
								ShowToast("请求验证邮件成功，请到" + text
												+ "邮箱中进行修改密码。");
							}

							@Override
							public void onFailure(int code, String msg) {
								// Every failure code is reported as no user having that email. The
								// real code and message go only to the log.
								ShowToast("没有符合邮箱" + text + "的用户。");
								L.e(TAG,
												code, msg);
							}
						});
					} else {
						ShowToast("格式错误");
					}

				}
			});

			break;
		default:
			break;
		}
	}

	public void check() {
		mUserName = et_username.getText().toString();
		mUserPsd = et_password.getText().toString();
		// The user name is checked before the password, so only the first empty field is reported.
		if (TextUtils.isEmpty(mUserName)) {
			ShowToast(R.string.toast_error_username_null);
		} else if (TextUtils.isEmpty(mUserPsd)) {
			ShowToast(R.string.toast_error_password_null);
		} else {
			login();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Weibo sign-in returns through this callback, so its result is passed on whenever a Weibo
		// login was started.
		if (wbLogin != null)
			wbLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks MyApp to refresh the real-time Setting when this screen goes away.
		MyApp.getRealTimeSetting();
	}

}
