/*
 * Shows one feed post as a list header above its pages of comments, and lets the viewer like,
 * comment on, report or delete it, and delete their own comments. onEnter reads the feed from the
 * arguments and limits the comment query to that feed's "comments" relation. init draws the header
 * from that copy, then fetches a fresh one from the server and draws it again. Writes go through
 * the Bmob SDK asynchronously; once they succeed, most of them adjust the feed's counters and call
 * onRefresh, which reloads the comments and fetches the feed again. Comment pages travel through
 * mCacheList and mUiHandler messages.
 */
package me.zalvanix.sj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.listener.SimpleSaveListener;
import cn.bmob.listener.SimpleUpdateListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v4.KQuery;

import com.bmob.utils.BmobLog;
import com.talvitra.klob.sdk.app.IRealTime;
import com.talvitra.klob.sdk.cache.CacheFactory;
import com.talvitra.klob.sdk.okhttp.FileDownloader;
import com.talvitra.klob.sdk.photo.ImageLoadTool;
import com.talvitra.klob.sdk.simplemoji.EmojiLayout;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.utils.CustomDialog;
import com.talvitra.klob.sdk.utils.TimeUtil;
import com.talvitra.klob.sdk.widget.ActionSheet;
import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.R;
import me.zalvanix.sj.adapter.FeedCommentAdapter;
import me.zalvanix.sj.business.FileManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.components.push.FeedPushManager;
import me.zalvanix.sj.listener.OnClickChat;
import me.zalvanix.sj.listener.OnClickRedBag;
import me.zalvanix.sj.listener.OnClickShare;
import me.zalvanix.sj.listener.OnClickUser;
import me.zalvanix.sj.model.bmob.Comment;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Report;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.CollectionUtils;
import me.zalvanix.sj.utils.TextFilter;
import me.zalvanix.sj.widget.content.ClickSmallImage;
import me.zalvanix.sj.widget.content.ContentArea;
import me.zalvanix.sj.widget.text.LinkifyUtil;

/**
 * Besides list handling, it answers header button clicks, the realtime refresh hook, the top-bar
 * action sheet and long presses on comment rows.
 */
public class FeedCommentFragment extends BaseListFragment<Comment> implements View.OnClickListener, IRealTime, ActionSheet.ActionSheetListener, AdapterView.OnItemLongClickListener {

	/**
	 * These header views live inside mListHead and stay null until initViews finds them, so
	 * notifyUI and bindEvent depend on initViews having run first.
	 */
	private TextView name, age, content, love, comment, share, date, delete, redbag, chat;
	public TextView location;
	private ImageView logo;

	/**
	 * Starts as the copy passed in the arguments; each successful getRealTimeData replaces it with
	 * the server's copy.
	 */
	private Feed mFeed;
	private View mListHead;
	public ContentArea contentArea;

	ClickSmallImage onClickImage;

	private EmojiLayout mEmojiLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_comment, container, false);
	}

	@Override
	public void onEnter(Bundle data) {
		super.onEnter(data);
		if (data != null && data.containsKey("feed")) {
			mFeed = (Feed) data.getSerializable("feed");
		}

		if (mFeed != null) {
			// The cache key is the feed's objectId, so each feed keeps its own cached comment
			// list.
			setCacheKey(mFeed.getObjectId());
			// A feed already marked deleted closes the screen.
			if (mFeed.getIsDelete()) {
				getContext().onBackPressed();
			}
		}

		// Only Comment objects held in this feed's "comments" relation match, so the list shows
		// this post's comments alone.
		mQuery.addWhereRelatedTo("comments", new BmobPointer(mFeed));
	}

	@Override
	public void initViews() {
		super.initViews();
		// This guard stops a second header from being added if initViews runs again.
		if (mListHead == null) {
			mListHead = mInflater.inflate(R.layout.item_feed, null, false);
			mListView.addHeaderView(mListHead);

			onClickImage = new ClickSmallImage(mContext);
			contentArea = new ContentArea(mListHead, null, onClickImage, ImageLoadTool.getInstance());

			location = (TextView) mListHead.findViewById(R.id.location);
			logo = (ImageView) mListHead.findViewById(R.id.icon);
			age = (TextView) mListHead.findViewById(R.id.gender);
			name = (TextView) mListHead.findViewById(R.id.user_name);
			content = (TextView) mListHead.findViewById(R.id.content_text);
			date = (TextView) mListHead.findViewById(R.id.date);
			comment = (TextView) mListHead.findViewById(R.id.item_action_comment);
			love = (TextView) mListHead.findViewById(R.id.item_action_love);
			share = (TextView) mListHead.findViewById(R.id.item_action_share);
			redbag = (TextView) mListHead.findViewById(R.id.item_action_redbag);
			delete = (TextView) mListHead.findViewById(R.id.item_action_trash);
			chat = (TextView) mListHead.findViewById(R.id.item_action_chat);

			// Raises the line limit so the whole post text shows here.
			content.setMaxLines(100);
		}

		initTopBarForBoth("评论", R.drawable.top_bar_more_btn, new TopBar.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				showActionSheet();
			}
		});
		
		mListView.setOnItemLongClickListener(this);
		// The send action of the emoji input panel posts the typed text through comment().
		mEmojiLayout = new EmojiLayout(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment();
			}
		});
		
	}

	@Override
	public void init() {
		// Including "author" makes getAuthor return a filled User, whose nick, gender, age and
		// avatar notifyUI reads.
		mFeedQuery.include("author");
		// Draws the header from the copy passed in the arguments right away; getRealTimeData then
		// redraws it when the server answers.
		notifyUI();
		getRealTimeData();

		mCacheDispatcher = CacheFactory.create(getContext());

		// The first page starts at skip 0, and comments with isDelete set to true are filtered
		// out, which makes the long-press delete below a soft delete.
		mPageNum = 0;
		mQuery.order("-updatedAt");
		mQuery.setLimit(KQuery.LIMIT_COUNT);
		mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
		mQuery.addWhereEqualTo("isDelete", new Boolean(false));
		initCache();
	}

	@Override
	public void bindEvent() {
		super.bindEvent();
		comment.setOnClickListener(this);
		love.setOnClickListener(this);
		// The delete button gets the feed through its tag, which notifyUI sets only when the
		// button is shown.
		delete.setOnClickListener(onClickDelete);
	}

	/**
	 * Deletion is soft: the feed is flagged, its stored images are removed by name and its URL
	 * list is emptied in one update. On success, RESULT_OK goes back to the calling screen before
	 * this one closes.
	 */
	View.OnClickListener onClickDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Feed feed = (Feed) v.getTag();
			DialogUtils.showSelectDialog(mContext, "删除", "确定", "是", "否", new DialogUtils.ConfirmListener() {
				@Override
				public void onClick() {
					feed.setIsDelete(true);
					if (null != feed.getImgNames()) {
						FileManager.getInstance(mContext).delete(feed.getImgNames());
					}
					feed.setImgUrls(new ArrayList<String>());
					feed.update(mContext, new UpdateListener() {

						@Override
						public void onSuccess() {
							getContext().setResult(Activity.RESULT_OK);
							getContext().onBackPressed();
						}

						@Override
						public void onFailure(int code, String msg) {
							L.e(TAG, code, msg);
							ShowToast("删除失败");
						}
					});

				}
			}, null);
		}
	};

	/**
	 * A single query object is reused for every feed fetch, so the include("author") from init
	 * applies to each call.
	 */
	private BmobQuery<Feed> mFeedQuery = new BmobQuery<Feed>();

	@Override
	public void onRefresh() {
		super.onRefresh();
		getRealTimeData();
	}

	@Override
	public void getRealTimeData() {
		// A failed fetch is ignored, so the header keeps showing the last copy it had.
		mFeedQuery.getObject(mContext, mFeed.getObjectId(), new GetListener<Feed>() {

			@Override
			public void onSuccess(Feed feed) {
				mFeed = feed;
				notifyUI();
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	@Override
	public void notifyUI() {
		// The author must be present, since every author field below is read without a null check.
		User author = mFeed.getAuthor();

		contentArea.setData(mFeed);

		logo.setOnClickListener(new OnClickUser(mContext));
		share.setOnClickListener(new OnClickShare(getContext()));
		name.setOnClickListener(new OnClickUser(mContext));

		logo.setTag(author);
		ImageLoadTool.getInstance().loadAvatar(logo, mFeed.getAuthor().getAvatar());

		// Gender 0 gets the male style and 1 the female style; any other value, for example 2,
		// falls through to the shared style.
		if (author.getGender() == 0) {
			age.setBackgroundResource(R.drawable.bg_gender_male);
			age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_nearby_friend_gender_male), null, null, null);
		} else if (author.getGender() == 1) {
			age.setBackgroundResource(R.drawable.bg_gender_female);
			age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_nearby_friend_gender_female), null, null, null);
		} else {
			age.setBackgroundResource(R.drawable.bg_gender_both);
			age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_nearby_friend_gender_both), null, null, null);
		}

		// The age is joined to an empty string because setText(int) would treat a bare int as a
		// resource id.
		age.setText("" + author.getAge());

		name.setText(author.getNick());
		name.setTag(author);
		date.setText(TimeUtil.getThen(mFeed.getCreatedAt()).trim());

		// Newlines become <br> before Html.fromHtml, which would otherwise fold them into spaces;
		// "a\nb" becomes "a<br>b".
		String html = mFeed.getContent().trim().replace("\n", "<br>");
		content.setText(Html.fromHtml(html));
		LinkifyUtil.addLinks(content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		// The author sees delete and no chat button, while everyone else sees chat to the author.
		if (UserHelper.isCurrentUser(mContext, author)) {
			delete.setVisibility(View.VISIBLE);
			chat.setVisibility(View.GONE);
			delete.setTag(mFeed);
		} else {
			chat.setVisibility(View.VISIBLE);
			chat.setOnClickListener(new OnClickChat(getContext()));
			chat.setTag(mFeed.getAuthor());
			delete.setVisibility(View.GONE);
		}

		// This runs after the owner check above, and its result arrives later; for a manager it
		// then shows both buttons and sets their tags, whatever the owner check chose.
		UserHelper.getRealTimeUser(new SimpleGetListener<User>() {
			@Override
			public void onSuccess(User obj) {
				super.onSuccess(obj);
				if (obj.getType() == User.MANAGER) {
					delete.setVisibility(View.VISIBLE);
					chat.setVisibility(View.VISIBLE);
					chat.setOnClickListener(new OnClickChat(getContext()));
					chat.setTag(mFeed.getAuthor());
					delete.setTag(mFeed);
				}
			}
		});

		if (!TextUtils.isEmpty(mFeed.getLocation())) {
			location.setText("我在 " + mFeed.getLocation());
			location.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
		}
		// The count comes from the love list's size, and its colour shows whether the current
		// user's id is in that list; a null or empty list shows the placeholder text.
		if (CollectionUtils.isNotNull(mFeed.getLoveList())) {
			love.setText(mFeed.getLoveList().size() + "");
			if (mFeed.getLoveList().contains(UserHelper.getUserId())) {
				love.setTextColor(mContext.getResources().getColor(R.color.love));
			} else {
				love.setTextColor(mContext.getResources().getColor(R.color.un_love));
			}
		} else {
			love.setText("求赞");
			love.setTextColor(mContext.getResources().getColor(R.color.un_love));
		}
		// The comment counter is a stored field, raised by comment() and lowered by the long-press
		// delete.
		comment.setText(mFeed.getComment() + "");

		redbag.setOnClickListener(new OnClickRedBag(mContext));
		redbag.setTag(mFeed);
		share.setTag(mFeed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_action_love:
			clickLove();
			break;
		case R.id.item_action_comment:
			// Opens the emoji input panel; its send action posts through comment().
			mEmojiLayout.show();

			break;
		default:
			break;
		}
	}

	public void comment() {
		// Fetches the current user fresh from the server so that a gag set after login is seen
		// before posting.
		UserHelper.getCurrentUser().getData(new SimpleGetListener<User>() {
			@Override
			public void onSuccess(User obj) {
				super.onSuccess(obj);
				if (obj.getIsGag()) {
					ShowToast("您已经被禁言，请前往反馈处申请解禁");
					getContext().finish();
					getContext().out();
				} else {

					final EditText editText = mEmojiLayout.mEmojiconEditText;
					// Filtering runs before the empty check, so text that filters down to nothing
					// is turned away.
					final String content = TextFilter.getSafeContent(editText.getText().toString());

					if (TextUtils.isEmpty(content)) {
						ShowToast("内容不能为空");
					} else {
						final Comment comment = new Comment();
						comment.setUser(UserHelper.getCurrentUser(getActivity()));
						comment.setContent(content);
						// The input is cleared before the save finishes. If the save fails, the
						// text is put back and the user is told.
						editText.setText("");
						comment.save(getActivity(), new SaveListener() {

							@Override
							public void onSuccess() {
								// The saved comment is linked to the feed and the counter raised
								// in one update with no listener, so a failure here is not
								// reported; onRefresh then reloads the list and the feed.
								mFeed.setComments(new BmobRelation(comment));
								mFeed.increment("comment");
								mFeed.update(getActivity());
								editText.setText("");
								ShowToast("评论发表成功");
								mEmojiLayout.hide();
								onRefresh();
								FeedPushManager.getInstance(mContext).pushComment(mFeed, comment);
							}

							@Override
							public void onFailure(int code, String msg) {
								// Puts the typed text back, since the box was cleared before the
								// save.
								editText.setText(content);
								ShowToast("评论发表失败");
							}
						});
					}

				}
			}

			@Override
			public void onFailure(int code, String msg) {
				super.onFailure(code, msg);
			}
		});

	}

	/**
	 * The feed's love list is saved first; only after that succeeds is the shown count refreshed
	 * and the feed added to the user's favorites relation, which saves separately and only logs
	 * failures.
	 */
	public void clickLove() {
		if (mFeed != null) {
			final User user = UserHelper.getCurrentUser();
			mFeed.addLover(user);
			mFeed.update(mContext, new UpdateListener() {
				@Override
				public void onSuccess() {
					love.setText(mFeed.getLoveList().size() + "");
					user.setFavorites(new BmobRelation(mFeed));
					user.update(mContext, new UpdateListener() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure(int code, String msg) {
							L.e(TAG, code, msg);
						}
					});

				}

				@Override
				public void onFailure(int code, String msg) {
					L.e(TAG, code, msg);
				}
			});

		}

	}

	@Override
	public void initAdapter() {
		// The adapter receives this fragment along with the shared item list.
		mAdapter = new FeedCommentAdapter(getActivity(), mListItems, this);
	}

	@Override
	public void initDataList(final boolean isUpdate) {
		// Including "user" fills each comment's author, which the long-press owner check reads.
		mQuery.include("user");
		mQuery.order("-createdAt");
		// The skip follows mPageNum; on page 2, for example, it skips two full pages of comments.
		mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
		mQuery.findObjects(getActivity(), new FindListener<Comment>() {

			@Override
			public void onSuccess(List<Comment> list) {
				// The result is handed over through mCacheList. The handler decides how each
				// message is applied.
				mCacheList = list;

				// Both outcomes leave the page in mCacheList; only the message tells the handler
				// whether this was a refresh.
				if (isUpdate) {
					mUiHandler.sendEmptyMessage(SUCCESS_UPDATE);
				} else {
					mUiHandler.sendEmptyMessage(SUCCESS_NOT_UPDATE);
				}
			}

			@Override
			public void onError(int code, String msg) {
				L.e(TAG, "查询错误:" + msg);
				mUiHandler.sendEmptyMessage(ERROR);
			}
		});
	}

	@Override
	public void onLoadMore() {

		// After the comment limit from settings is reached, pull-to-load is turned off, though the
		// code below still runs.
		if (mListItems.size() >= MyApp.getSetting().getCommentLimit()) {
			mListView.setPullLoadEnable(false);
			refreshLoad();
		}

		// remaining is worked out before the fetch. With a page size of 10, mCount 25 and 20 rows
		// shown, remaining is 5, so loading stops after this page.
		int remaining = mCount - mAdapter.getCount();
		// Equal counts still fetch one more page.
		if (mCount >= mAdapter.getCount()) {
			mPageNum++;
			mQuery.setSkip(KQuery.LIMIT_COUNT * mPageNum);
			mQuery.findObjects(getActivity(), new FindListener<Comment>() {

				@Override
				public void onSuccess(List<Comment> list) {
					if (CollectionUtils.isNotNull(list)) {
						mCacheList = list;
						// LOAD_MORE appends the next page. An empty or null page sends nothing.
						mUiHandler.sendEmptyMessage(LOAD_MORE);
					}

					if (remaining < KQuery.LIMIT_COUNT) {
						mListView.setPullLoadEnable(false);
						refreshLoad();
					}
				}

				@Override
				public void onError(int code, String msg) {
					// Any load error turns off further pull-to-load.
					BmobLog.i("查询错误:" + msg);
					mListView.setPullLoadEnable(false);
					refreshLoad();
				}
			});

		} else {
			mListView.setPullLoadEnable(false);
			refreshLoad();
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void showActionSheet() {
		// The action sheet theme is set on the activity before the sheet is built.
		getContext().setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(getContext(), getChildFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("举报").setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			switch (index) {
			case 0:
				CustomDialog.dialogWithEditext(mContext, "请填写举报原因", new CustomDialog.EditListener() {

					@Override
					public void onShow(AlertDialog dialog) {

					}

					@Override
					public void onText(String text) {
						// The saved Report links the reporter, the reported author, the feed and
						// the reason; only success is shown to the user.
						if (mFeed != null) {
							Report report = new Report();
							report.setReportUser(UserHelper.getCurrentUser());
							report.setReportedUser(mFeed.getAuthor());
							report.setFeed(mFeed);
							report.setMsg(text);
							report.save(mContext, new SimpleSaveListener() {
								@Override
								public void onSuccess() {
									ShowToast("举报成功");
								}
							});
						}
					}
				});

				// certain accounts also save the feed's images locally
				if (UserHelper.getCurrentUser().getUsername().equals("000001") || (UserHelper.getCurrentUser().getNick().equals("示例用户") && CollectionUtils.isNotNull(mFeed.getImgUrls()))) {
					FileDownloader.saveImgs(mFeed.getContent(), mFeed.getImgUrls());
				}

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// skip the list's header rows
		if (position >= 2) {
			// Subtracting 2 turns a list position into an adapter index; position 2 is comment 0.
			final Comment comment = mAdapter.getItem(position - 2);
			// Only the comment's author gets the delete dialog; for anyone else the long press
			// does nothing.
			if (UserHelper.isCurrentUser(mContext, comment.getUser())) {
				DialogUtils.showSelectDialog(mContext, "是否删除评论", new DialogUtils.ConfirmListener() {

					@Override
					public void onClick() {
						comment.setIsDelete(true);
						comment.update(mContext, new SimpleUpdateListener() {
							@Override
							public void onSuccess() {
								// The row is removed locally before the refresh, and the feed's
								// comment counter is lowered by one in an update with no listener.
								mAdapter.remove(comment);
								mFeed.increment("comment", -1);
								mFeed.update(mContext);
								onRefresh();
							}

						});
					}
				});
			}
		}

		// Returning true marks the long press as handled, so no item click follows it.
		return true;
	}

}
