/*
 * Shows a user profile page with avatar, gender, points, VIP grade, fan and follow counts and
 * three detail rows, for either the logged-in user or someone else. After the views are injected,
 * init falls back to the current user when none was passed, labels the rows, computes isMe,
 * configures the title bar and row visibility, and then draws the user. refreshUserInfo runs each
 * time the page is shown and when a child screen returns REFRESH; it fetches fresh data through
 * getRealTime and reloads the avatar only when its URL changed. mUser is the state every method
 * shares, and it is kept across recreation through the saved instance state.
 */
package me.zalvanix.sj.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.UpdateListener;

import com.talvitra.klob.sdk.animate.scroll.OverScrollView;
import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.utils.CustomDialog;
import com.talvitra.klob.sdk.widget.ActionSheet;
import com.talvitra.klob.sdk.widget.TopBar;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseLoginActivity;
import me.zalvanix.sj.activity.ChatActivity;
import me.zalvanix.sj.activity.PersonalFeedActivity;
import me.zalvanix.sj.activity.PersonalOrderActivity;
import me.zalvanix.sj.activity.setting.AnalysisActivity_;
import me.zalvanix.sj.activity.setting.BatchActivity;
import me.zalvanix.sj.activity.setting.InvitationActivity_;
import me.zalvanix.sj.activity.setting.SettingActivity;
import me.zalvanix.sj.activity.user.FansListActivity;
import me.zalvanix.sj.activity.user.FansListActivity_;
import me.zalvanix.sj.activity.user.ProfileActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.listener.FollowerListener;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.model.bmob.Report;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.widget.content.ClickImageParam;
import me.zalvanix.sj.widget.content.ClickSmallImage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EFragment(R.layout.fragment_new_user_me)
public class NewMeFragment extends BaseMoreFragment {

	/**
	 * Result code that onActivityResult treats as "user data changed"; any other result code is
	 * ignored, whatever the request code was.
	 */
	public static final int REFRESH = 101;
	@ViewById
	OverScrollView overscroolview;
	@ViewById
	LinearLayout clickShare;
	@ViewById
	View shareLine;
	@ViewById
	View icon_sharow;
	@ViewById
	LinearLayout clickOrder;
	@ViewById
	View orderLine;
	@ViewById
	ImageView icon, sex, vip;
	@ViewById
	TextView exps, follows, fans, name;
	@ViewById
	CheckBox followCheckbox;
	@ViewById
	Button batch, analysis;
	@ViewById
	View userBackground, sendMessage;

	/**
	 * Ids of the three detail rows; index i pairs with user_detail_activity_list_first[i] and with
	 * entry i of the array built in setListData, so both arrays need at least three entries.
	 */
	private final int[] items = { R.id.pos0, R.id.pos1, R.id.pos2 };
	@StringArrayRes
	String[] user_detail_activity_list_first;
	@StringArrayRes
	String[] user_detail_list_first;
	String[] user_detail_list_second;

	@FragmentArg
	User mUser;
	@FragmentArg
	boolean isHome = true;
	boolean isMe = false;
	/**
	 * Indexed directly by getGender(): 0 picks the boy icon, 1 the girl icon and 2 a transparent
	 * color, so any other gender value throws ArrayIndexOutOfBoundsException.
	 */
	int[] sexs = new int[] { R.drawable.ic_sex_boy, R.drawable.ic_sex_girl,
			android.R.color.transparent };
	boolean mNeedUpdate = false;
	/**
	 * Set by followNumber and passed on to the fans and follow lists; it stays null until the
	 * first count request starts.
	 */
	private QUser mQUser;

	@AfterViews
	@Override
	public void init() {
		// Without a user argument the page shows the logged-in user, so the mUser dereferences
		// later in init do not hit null.
		if (mUser == null) { // 防止闪退
			mUser = UserHelper.getCurrentUser();
		}
		// Releasing an over-scroll refetches the user, and on success mUser is replaced and
		// update(mContext) is called; this path does not redraw the views itself.
		overscroolview.setOverScrollTinyListener(new OverScrollView.OverScrollTinyListener() {

			@Override
			public void scrollLoosen() {
				mUser.getData(new SimpleGetListener<User>() {
					public void onSuccess(User obj) {
						super.onSuccess(obj);

						// 更新数据
						mUser = obj;
						mUser.update(mContext);
					};

				});
			}

			@Override
			public void scrollDistance(int tinyDistance, int totalDistance) {

			}
		});

		// Order matters: the row labels are set first, and isMe must be known before
		// setTitleMyPage and displayUserInfo, because both branch on it. Passing true forces the
		// first avatar load.
		initListFirst();
		isMe = UserHelper.isCurrentUser(mContext, mUser);
		setTitleMyPage();
		displayUserInfo(true);
	}

	@Override
	public void bindEvent() {
		super.bindEvent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored user replaces the fragment argument. init later recomputes isMe from
		// whichever mUser it ends up with.
		if (savedInstanceState != null) {
			mUser = ((User) savedInstanceState.getSerializable("user"));
			isMe = savedInstanceState.getBoolean("isMe", false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when there is no user, so onCreate then keeps the argument value.
		if (mUser != null) {
			outState.putSerializable("user", mUser);
			outState.putBoolean("isMe", isMe);
		}
	}

	@Override
	public void onShown(boolean isShown) {
		super.onShown(isShown);
		refreshUserInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so settings, opened with request code 100, triggers a
		// refresh by returning REFRESH.
		if (resultCode == REFRESH) {// 设置信息
			refreshUserInfo();
		}
	}

	/**
	 * The share and order rows and their dividers appear only on the user's own page.
	 * setTitleMyPage calls this last, so it overrides the earlier visibility choices for those
	 * rows.
	 */
	public void showMyExtras() {
		if (isMe) {
			// 显示分享和订单
			clickShare.setVisibility(View.VISIBLE);
			clickOrder.setVisibility(View.VISIBLE);
			shareLine.setVisibility(View.VISIBLE);
			orderLine.setVisibility(View.VISIBLE);
		} else {
			// 隐藏分享和订单
			clickOrder.setVisibility(View.GONE);
			clickShare.setVisibility(View.GONE);
			shareLine.setVisibility(View.GONE);
			orderLine.setVisibility(View.GONE);
		}
	}

	public void refreshUserInfo() {
		if (mUser != null) {// 防止闪退
			mUser.addListener(new SimpleGetListener<User>() {

				public void onSuccess(final User obj) {
					super.onSuccess(obj);

					// The avatar is reloaded only when both URLs are non-empty and differ. For
					// example, "a.jpg" to "b.jpg" reloads, but "" to "b.jpg" leaves oldEqualsNew
					// true and skips the reload.
					boolean oldEqualsNew = true;
					if (!TextUtils.isEmpty(mUser.getAvatar())
							&& !TextUtils.isEmpty(obj.getAvatar()))
						oldEqualsNew = mUser.getAvatar()
								.equals(obj.getAvatar());
					mUser = obj;
					displayUserInfo(!oldEqualsNew);
				}

				public void onFailure(int code, String msg) {
					super.onFailure(code, msg);

				};
			}).getRealTime();
		}
	}

	/**
	 * @Title: setTitleMyPage
	 * @Description: 设置不同页面的标题栏
	 * @return void
	 */
	private void setTitleMyPage() {
		// There are four cases. Own page off the home tab gets an edit button. Own page on the
		// home tab gets settings plus the manager buttons. Another user's page off the home tab
		// gets a more menu and a message button. Another user on the home tab gets no title setup
		// here.
		if (isMe) {// 编辑我的标题
			if (!isHome) {
				initTopBarForBoth("个人主页",
						R.drawable.ic_menu_edit,
						new TopBar.onRightImageButtonClickListener() {
							public void onClick() {
								Bundle bundle = new Bundle();
								bundle.putSerializable("user", mUser);
								startAnimActivity(ProfileActivity.class, bundle);
							}
						});

				((TextView) findViewById(R.id.titleMaopao)).setText("我的动态");
				clickOrder.setVisibility(View.VISIBLE);
				followCheckbox.setVisibility(View.GONE);
				findViewById(R.id.sendMessageLayout).setVisibility(View.GONE);
			} else {
				// 用户类型为管理员
				if (UserHelper.getCurrentUser().getType() == User.MANAGER) {
					batch.setVisibility(View.VISIBLE);
					batch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAnimActivity(BatchActivity.class);
						}
					});

					analysis.setVisibility(View.VISIBLE);
					analysis.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAnimActivity(AnalysisActivity_.class);
						}
					});
				}

				initTopBarForRight("我",
						R.drawable.bg_go_settings,
						new TopBar.onRightImageButtonClickListener() {
							public void onClick() {
								Intent intent = new Intent(mContext,
										SettingActivity.class);
								startActivityForResult(intent,
										100);
								in();
							}
						});
				((TextView) findViewById(R.id.titleMaopao)).setText("我的动态");
				clickOrder.setVisibility(View.VISIBLE);
				clickShare.setVisibility(View.VISIBLE);
				followCheckbox.setVisibility(View.GONE);
				findViewById(R.id.sendMessageLayout).setVisibility(View.GONE);
			}
		} else {// 别人的标题
			if (!isHome) {
				initTopBarForBoth("好友详情",
						R.drawable.top_bar_more_btn,
						new TopBar.onRightImageButtonClickListener() {
							public void onClick() {
								showActionSheet();
							}
						});
				((TextView) findViewById(R.id.titleMaopao)).setText("TA的动态");
				sendMessage.setVisibility(View.VISIBLE);
				clickOrder.setVisibility(View.GONE);
				clickShare.setVisibility(View.GONE);

				sendMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", mUser);
						startAnimActivity(ChatActivity.class, bundle);
					}
				});
			}
		}

		showMyExtras();
	}

	/**
	 * 显示用户信息
	 */
	void displayUserInfo(boolean refreshAvatar) {
		// With a null user the views are left as they are.
		if (mUser != null) {
			String createdAt = mUser.getCreatedAt();
			String lastActivity = mUser.getUpdatedAt();
			user_detail_list_second = new String[] { createdAt, lastActivity,
					mUser.getObjectId(), mUser.getAddress(), mUser.getNick() };

			// When refreshAvatar is false the avatar is not reloaded, but the click listener and
			// the tag below are still reset.
			if (refreshAvatar)
				ImageLoadTool.getInstance().loadAvatar(icon, mUser.getAvatar());
			icon.setOnClickListener(new ClickSmallImage(mContext));
			icon.setTag(new ClickImageParam(mUser.getAvatar()));
			sex.setImageResource(sexs[mUser.getGender()]);

			// createSpan colors every character except the last two. "120  积分" has length 7, so
			// characters 0–5 ("120  ") are colored and the suffix keeps the default color.
			exps.setText(createSpan(String.format("%d  积分", mUser.getExp())));
			name.setText(mUser.getNick());
			// The VIP drawable is resolved by name from the zero-padded grade: grade 3 looks up
			// "grade_03". getIdentifier returns 0 when no such drawable exists.
			vip.setImageResource(getContext().getResources().getIdentifier("grade_"+String.format("%02d", mUser.getVipGrade()), "drawable", getContext()
					.getPackageName()));
			// For another user, followMe first reports the QUser that drives the counts. Its
			// onFollow flag then picks the checkbox drawable. A second query, isFollow, sets the
			// checked state and only then installs the click handler, so the box cannot be clicked
			// before that state is known.
			if (!isMe) {
				followCheckbox.setVisibility(View.VISIBLE);
				UserHelper.followMe(mContext, mUser,
						new FollowerListener() {
							@Override
							public void onQUser(QUser q) {
								followNumber(q);
							}

							@Override
							public void onFollow(boolean follow) {
								int res = follow ? R.drawable.checkbox_fans_big
										: R.drawable.checkbox_follow_big;
								followCheckbox.setButtonDrawable(res);
								UserHelper.isFollow(mContext, mUser,
										new FollowerListener() {
											@Override
											public void onQUser(QUser qUser) {
											}

											@Override
											public void onFollow(
													boolean follow) {
												followCheckbox
														.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// A CheckBox toggles before its click listener runs,
																// so isChecked here is the state the user just asked
																// for: checked means follow, unchecked means
																// unfollow.
																if (followCheckbox
																		.isChecked()) {
																	follow();
																} else {
																	unFollow();
																}
																// Clicks are disabled until follow() or unFollow()
																// ends; its success or failure callback turns
																// clicking back on.
																followCheckbox
																		.setClickable(false);// 关注操作完成之前不能再点，防止多次操作错误
															}
														});
												followCheckbox
														.setChecked(follow);
											}
										});
							}
						});
			} else {
				// On the user's own page the follow checkbox is not set up; only the wrapper is
				// fetched to fill the counts.
				UserHelper.getUserWrapper(mContext, mUser,
						new UserHelper.QUserListener() {
							@Override
							public void onSuccess(QUser user) {
								followNumber(user);
							}
						});
			}
			setListData();
		}

	}

	/**
	 * Runs two independent count queries on the QUser's "fans" and "followers" relations. Each one
	 * sets its text and makes its count clickable only on success, so a failed query leaves that
	 * count unclickable.
	 */
	private void followNumber(QUser user) {
		mQUser = user;
		// 获取粉丝数
		BmobQuery<User> fansquery = new BmobQuery<User>();
		fansquery.addWhereRelatedTo("fans", new BmobPointer(user));
		fansquery.count(mContext, User.class, new CountListener() {
			@Override
			public void onSuccess(int number) {
				fans.setText(createSpan(String.format("%d  粉丝", number)));
				fans.setOnClickListener(onClickFans);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});

		// 获取关注数
		BmobQuery<User> followerQuery = new BmobQuery<User>();
		followerQuery.addWhereRelatedTo("followers", new BmobPointer(user));
		followerQuery.count(mContext, User.class, new CountListener() {
			@Override
			public void onSuccess(int number) {
				follows.setText(createSpan(String.format("%d  关注", number)));
				follows.setOnClickListener(onClickFollow);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * On success the box stays checked; on failure it is set back to unchecked. Both paths
	 * re-enable clicking.
	 */
	private void follow() {
		L.e(TAG, "follow");
		UserHelper.follow(mContext, mUser,
				new SimpleUpdateListener() {
					@Override
					public void onSuccess() {
						ShowToast("关注成功");
						followCheckbox.setClickable(true);
						followCheckbox.setChecked(true);
					}

					@Override
					public void onFailure(int code, String msg) {
						ShowToast("关注失败");
						followCheckbox.setClickable(true);
						followCheckbox.setChecked(false);
					}
				});
	}

	/**
	 * This mirrors follow(): success leaves the box unchecked, failure rechecks it, and both paths
	 * re-enable clicking.
	 */
	private void unFollow() {
		L.e(TAG, "unFollow");
		UserHelper.unFollow(mContext, mUser,
				new SimpleUpdateListener() {
					@Override
					public void onSuccess() {
						ShowToast("取消关注成功");
						followCheckbox.setClickable(true);
						followCheckbox.setChecked(false);
					}

					@Override
					public void onFailure(int code, String msg) {
						ShowToast("取消关注失败");
						followCheckbox.setClickable(true);
						followCheckbox.setChecked(true);
					}
				});
	}

	/**
	 * @Title: initListFirst
	 * @Description: 初始化第一个字段信息
	 * @return void
	 */
	private void initListFirst() {
		// Every row layout must contain an R.id.first view, or the cast-and-set step throws on
		// null.
		for (int i = 0; i < items.length; i++) {
			View item = findViewById(items[i]);
			TextView first = (TextView) item.findViewById(R.id.first);
			first.setText(user_detail_activity_list_first[i]);
		}
	}

	/**
	 * @Title: setListData
	 * @Description: 设置数据
	 */
	private void setListData() {

		String[] user_detail_activity_list_second = {
				mUser.getUsername(),
				mUser.getAddress(),
				mUser.getSignature()};

		// When from is "main" the first row shows the username. Otherwise a from of "abc" becomes
		// "来自abc的朋友". A null from throws here.
		if (mUser.getFrom().equals("main")) {
			user_detail_activity_list_second[0] = mUser.getUsername();
		} else {
			user_detail_activity_list_second[0] = "来自" + mUser.getFrom()
					+ "的朋友";
		}

		for (int i = 0; i < items.length; i++) {
			View item = findViewById(items[i]);
			TextView second = (TextView) item.findViewById(R.id.second);
			String contentString = user_detail_activity_list_second[i];
			// Empty values show the placeholder in grey. The grey is only ever set, never reset,
			// and a null value throws on isEmpty.
			if (contentString.isEmpty()) {
				contentString = "未填写";
				second.setTextColor(getResources().getColor(
						R.color.font_black_9));
			}
			second.setText(contentString);
		}
	}

	private SpannableString createSpan(String s) {
		SpannableString itemContent = new SpannableString(s);
		// Without a context the text is returned uncolored. A string shorter than two characters
		// would give a negative span end.
		if (mContext != null) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.font_green));
			itemContent.setSpan(colorSpan, 0, itemContent.length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return itemContent;

	}

	/**
	 * Does nothing beyond the null check. On another user's detail page, setTitleMyPage installs a
	 * chat-opening listener on this same view.
	 */
	@Click
	void sendMessage() {
		if (!dataIsLoaded()) {
			return;
		}
	}

	@Click
	public void clickOrder() {
		startAnimActivity(PersonalOrderActivity.class);
	}

	@Click
	public void clickShare() {
		startAnimActivity(InvitationActivity_.class);
	}

	@Click
	public void clickMaopao() {
		// Opens the feed of the displayed user, not necessarily the logged-in one.
		if (dataIsLoaded()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			startAnimActivity(PersonalFeedActivity.class, bundle);
		}
	}

	/**
	 * @Title: dataIsLoaded
	 * @Description: 判断数据是否加载完成
	 * @return boolean
	 */
	private boolean dataIsLoaded() {
		return mUser != null;
	}

	/** 弹出更多操作菜单 */
	@Override
	public void showActionSheet() {
		// Builds a two-option sheet with this fragment as its listener; the option indexes match
		// the switch in onOtherButtonClick.
		super.showActionSheet();
		ActionSheet
				.createBuilder(mContext, getChildFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("查看更多资料", "举报")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		super.onOtherButtonClick(actionSheet, index);
		switch (index) {
		case 0:
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", mUser);
			startAnimActivity(ProfileActivity.class, bundle);
			break;
		case 1:
			// Reporting chains three steps. The entered text is saved as a Report from the current
			// user against mUser. After the save succeeds, the reported username is added to the
			// blacklist. After that succeeds, the host activity refreshes its user info if it is a
			// BaseLoginActivity.
			CustomDialog.dialogWithEditext(mContext, "请填写举报原因",
					new CustomDialog.EditListener() {
						public void onText(String text) {
							final Report report = new Report();
							report.setReportUser(UserHelper.getCurrentUser());
							report.setReportedUser(mUser);
							report.setMsg(text);
							report.save(mContext, new SimpleSaveListener() {
								@Override
								public void onSuccess() {
									ShowToast("举报成功");
									UserHelper.addBlack(mContext, mUser
											.getUsername(), new UpdateListener() {
										@Override
										public void onSuccess() {
											Context c = getContext();
											if (c instanceof BaseLoginActivity) {
												((BaseLoginActivity) c)
														.updateUserInfos();
											}
										}

										@Override
										public void onFailure(int code,
												String msg) {
										}
									});
								}
							});
						}

						@Override
						public void onShow(AlertDialog dialog) {
						}
					});
			break;
		default:
			break;
		}
	}
	

	/*
	 * 关注与粉丝
	 */
	View.OnClickListener onClickFans = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FansListActivity.UserParams params = new FansListActivity.UserParams(
					mUser, FansListActivity.Friend.Fans);
			FansListActivity_.intent(mContext).mQUser(mQUser)
					.mUserParam(params).type(FansListActivity.Friend.Fans).start();
			in();
		}
	};
	
	/**
	 * Same as onClickFans, but opens the list in Follow mode.
	 */
	View.OnClickListener onClickFollow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FansListActivity.UserParams params = new FansListActivity.UserParams(
					mUser, FansListActivity.Friend.Follow);
			FansListActivity_.intent(mContext).mQUser(mQUser)
					.mUserParam(params).type(FansListActivity.Friend.Follow).start();
			in();
		}
	};

	/*
	 * 头像加载后显示
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				((View) imageView.getParent()).setVisibility(View.VISIBLE);
				FadeInBitmapDisplayer.animate((View) imageView.getParent(), 300);
			}
		}
	}
}
