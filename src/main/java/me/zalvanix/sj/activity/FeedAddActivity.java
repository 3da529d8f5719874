/*
 * Builds and publishes a feed post: the user types text, attaches up to thirty locally scaled
 * photos, optionally picks a location, and the post is saved through Bmob. onCreate checks login,
 * reads an optional channel or group from the extras, refreshes the user (closing the screen if
 * gagged), and wires the views through initViews, init and bindEvent in that order. It then turns
 * share intents into preloaded photos and text and offers a channel picker. Publishing first
 * uploads the photos in a batch through FileManager, then saves a Feed with the returned URLs and
 * links it to the group or channel. mData is state shared by the grid adapter, the send-button
 * state, the photo limit and the upload.
 */
package me.zalvanix.sj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v4.KQuery;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talvitra.klob.sdk.photo.PhotoOperate;
import com.talvitra.klob.sdk.photo.model.ImageInfo;
import com.talvitra.klob.sdk.simplemoji.EmojiLayout;
import com.talvitra.klob.sdk.util.L;
import com.talvitra.klob.sdk.util.NetworkUtil;
import com.talvitra.klob.sdk.util.photo.PixelUtil;
import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.OverridePendingUtil;
import com.talvitra.klob.sdk.widget.TopBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.adapter.BatchAdapter;
import me.zalvanix.sj.business.FileManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.model.bmob.Feed;
import me.zalvanix.sj.model.bmob.Group;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.sdkui.baidu.LocationSearchActivity_;
import me.zalvanix.sj.sdkui.baidu.provider.LocationObject;
import me.zalvanix.sj.sdkui.photo.ImagePagerActivity_;
import me.zalvanix.sj.sdkui.photo.PhotoPickActivity;
import me.zalvanix.sj.utils.CollectionUtils;
import me.zalvanix.sj.utils.SimpleTextWatcher;
import me.zalvanix.sj.utils.TextFilter;

public class FeedAddActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Request code for the image pager opened from a photo tile; its result lists URIs to remove
	 * from mData.
	 */
	public static final int RESULT_REQUEST_IMAGE = 100;
	public static final int RESULT_REQUEST_FOLLOW = 1002;
	/** 从API里面选择照片 */
	public static final int RESULT_REQUEST_PICK_PHOTO = 1003;
	/**
	 * Request code for a single photo whose result is scaled from fileUri and appended to mData.
	 */
	public static final int RESULT_REQUEST_PHOTO = 1005;
	/** 选择地址 */
	public static final int RESULT_REQUEST_LOCATION = 1006;

	/**
	 * Upper bound on attached photos; startPhotoPickActivity passes the remaining room to the
	 * picker, and the adapter hides the add tile once the bound is reached.
	 */
	final int	PHOTO_MAX_COUNT = 30;
	/**
	 * Turns picked image URIs into scaled files in onActivityResult.
	 */
	PhotoOperate mPhotoOperate = new PhotoOperate(this);
	/**
	 * Starts as the cached current user and is replaced by the refreshed copy from getData; init
	 * reads its addresses.
	 */
	User mUser;
	EmojiLayout mEmojiLayout;

	/** 发表 */
	protected void publish() {
		// A space is appended after trimming, so mContent is never empty; e.g. "  hi " becomes "hi
		// ".
		mContent = message.getText().toString().trim() + " ";
		if (!NetworkUtil.isAvailable(mContext)) {
			ShowToast(R.string.network_tips);
			// The top-bar click disabled the button before calling here, so it is re-enabled from
			// the current content.
			updateAddButton();
			return;
		}
		// The local absolute path of each attached photo, in grid order, is what FileManager
		// uploads.
		mImgPaths = new String[mData.size()];
		for (int i = 0; i < mData.size(); i++) {
			mImgPaths[i] = mData.get(i).serviceUri;
		}

		mDialog.show();
		// Without photos, as judged by CollectionUtils.isNotNull, the feed is saved at once with
		// no image lists; otherwise saving waits for the upload.
		if (!CollectionUtils.isNotNull(mData)) {
			publish(mContent, null, null);
		} else {
			upload(mImgPaths);
		}
	}

	/** 上传文件 */
	private void upload(String[] imgs) {
		mDialog.getProgressHelper();
		L.e("upload   ", imgs);
		// Only a success call with isFinish set goes on to save the feed.
		FileManager.getInstance(mContext).upload(imgs, new FileManager.DUploadBatchListener() {

			@Override
			public void onError(int statusCode, String errorMsg) {
				L.e(TAG, statusCode, errorMsg);
				ShowToast("文件过大或文件错误");
				// An upload error closes the screen and drops the draft rather than re-enabling
				// the button.
				finish();
				OverridePendingUtil.out(FeedAddActivity.this);
				mDialog.cancel();
			}

			@Override
			public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
				L.d(TAG, "curIndex  " + curIndex + "  curPercent    " + curPercent + "  total   " + total + "     totalPercent    "
						+ totalPercent);
				// The dialog shows only the index of the image in flight; the percentages are only
				// logged.
				mDialog.setContentText("当前正在上传第" + curIndex + "个图片");

			}

			@Override
			public void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files) {
				L.e(TAG, "upload finish");

				if (isFinish) {// 如果完成
					ArrayList<String> fileUrls = new ArrayList<String>();
					// fileUrls is built in the order of files, and fileNames is passed on as
					// given.
					for (BmobFile f : files) {
						fileUrls.add(f.getFileUrl(mContext));
					}
					mImgUrls = fileUrls;
					imgNames = fileNames;
					publish(mContent, fileUrls, fileNames);
				}
			}
		});
	}

	/**
	 * imgUrls and imgNames are both null for a text-only post, and the feed's image fields are
	 * then left unset.
	 */
	private void publish(String commitContent, List<String> imgUrls, String[] imgNames) {
		final User user = UserHelper.getCurrentUser();
		final Feed feed = new Feed();
		if (imgUrls != null) {
			feed.setImgUrls(imgUrls);
			feed.setImgNames(imgNames);
		}
		// The shown location text is stored only when non-empty; the private location field is
		// filled from the user's getPublicLocation value.
		if (!TextUtils.isEmpty(mLocationText.getText().toString()))
			feed.setLocation(mLocationText.getText().toString());
		String address = user.getPublicLocation();

		feed.setPrivateLocation(address);
		feed.setAuthor(user);
		// Content passes through TextFilter before saving; the share count starts at 0 and pass is
		// set true.
		feed.setContent(TextFilter.getSafeContent(commitContent));
		feed.setShare(0);
		feed.setPass(true);
		// A post into a group gets type 1; otherwise the type keeps the Feed default.
		if (mGroup != null) {
			feed.setType(1);
		}

		feed.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				// After saving, the feed is added to the group's and/or channel's relation and
				// that object updated; RESULT_OK is set only when one of them is present.
				UserHelper.addExp(mContext);
				if (mGroup != null) {
					mGroup.setFeeds(new BmobRelation(feed));
					mGroup.update(mContext);
					setResult(RESULT_OK);
				}
				if (mChannel != null) {
					mChannel.setFeeds(new BmobRelation(feed));
					mChannel.update(mContext);
					message.setText("");
					mEmojiLayout.hide();
					setResult(RESULT_OK);
				}
				finish();
				OverridePendingUtil.out(FeedAddActivity.this);
				ShowToast("发表成功");
			}

			@Override
			public void onFailure(int code, String msg) {
				// On failure the screen stays open and the button is re-enabled so the user can
				// retry; onFinish below cancels the dialog.
				ShowToast("发表失败");
				updateAddButton();
			}

			@Override
			public void onFinish() {
				mDialog.cancel();
			}

		});
	}

	/**
	 * Target channel: taken from the "channel" extra, fetched by a fixed id when a group is given,
	 * or for share intents set to a fixed-id channel and then to the one picked in the dialog.
	 */
	private Channel mChannel = null;
	Uri fileUri;
	/**
	 * Passed to the location search as the current selection and replaced by its result; undefined
	 * until one is chosen.
	 */
	LocationObject currentLocation = LocationObject.undefined();
	// extras from share intent
	String mIntentExtraString = null;
	/**
	 * Shows how many weighted characters remain under MAX_COUNT.
	 */
	TextView number;

	/**
	 * Its text is what publish stores as the feed location.
	 */
	private TextView mLocationText;

	ImageView popPhoto;

	GridView mGridView;

	/**
	 * Relies on initViews having assigned message, mLocationText, mGridView and popPhoto, so
	 * onCreate calls it after initViews.
	 */
	@Override
	public void init() {
		mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);

		mDialog.setTitleText("正在发表");
		mDialog.getProgressHelper();
		// The button is disabled on the first tap so a second tap cannot publish the
		// same feed twice; it is enabled again when publishing fails.
		initTopBarForBoth("发动弹", R.drawable.top_bar_true_btn, new TopBar.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				if (mTopBar.getRightImageButton() != null)
					mTopBar.getRightImageButton().setEnabled(false);
				publish();
			}

		});
		// On first create mIntentExtraString is still null here, because onCreate reads share text
		// only after init; it applies that text itself.
		if (mIntentExtraString != null) {
			message.setText(mIntentExtraString);
		}
		// The private address wins over the plain address; with neither, the location text stays
		// as laid out.
		if (!TextUtils.isEmpty(mUser.getPrivateAddress())) {
			mLocationText.setText(mUser.getPrivateAddress());
		} else if (!TextUtils.isEmpty(mUser.getAddress())) {
			mLocationText.setText(mUser.getAddress());
		}
		// Grid thumbnails are decoded at 100dp square through mSize.
		mSize = new ImageSize(mImageWidthPx, mImageWidthPx);
		mInflater = getLayoutInflater();
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has one more tile than photos, so position mData.size() is the add
				// tile; e.g. with 3 photos, tile 3 opens the picker.
				if (position == mData.size()) {
					// 选择新的图片
					startPhotoPickActivity();
				} else {
					Intent intent = new Intent(FeedAddActivity.this, ImagePagerActivity_.class);
					// 图片的图片地址
					ArrayList<String> arrayUri = new ArrayList<String>();
					for (PhotoData item : mData) {
						arrayUri.add(item.uri.toString());
					}
					// The pager gets every photo URI and the tapped index; needEdit lets it return
					// URIs to delete under RESULT_REQUEST_IMAGE.
					intent.putExtra("mArrayUri", arrayUri);
					// 图片的下标
					intent.putExtra("mPagerPosition", position);
					// 是否是编辑状态
					intent.putExtra("needEdit", true);
					startActivityForResult(intent, RESULT_REQUEST_IMAGE);
					OverridePendingUtil.in(FeedAddActivity.this);
				}
			}
		});

		// A second watcher keeps the send button in step with the text; textWatcher, added in
		// initViews, enforces the length limit.
		message.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateAddButton();
			}
		});
		popPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPhotoPickActivity();
			}
		});
	}

	/**
	 * Sending is allowed when the untrimmed message is non-empty or at least one photo is
	 * attached, so whitespace-only text counts as content.
	 */
	private void updateAddButton() {
		enableSendButton(!message.getText().toString().isEmpty() || mData.size() > 0);
	}

	/** 设置发送是否可用 */
	private void enableSendButton(boolean enable) {
		// Does nothing when the top bar has no right button.
		if (getBar().getRightImageButton() != null) {
			if (enable)
				getBar().getRightImageButton().setEnabled(true);
			else
				getBar().getRightImageButton().setEnabled(false);
		}
	}

	private void startPhotoPickActivity() {
		// The remaining room goes to the picker as EXTRA_MAX; e.g. with 28 photos it may return at
		// most 2, and at 30 a toast is shown instead.
		int count = PHOTO_MAX_COUNT - mData.size();
		if (count <= 0) {
			ShowToast(String.format("最多能添加%d张图片", PHOTO_MAX_COUNT));
		} else {
			Intent intent = new Intent(FeedAddActivity.this, PhotoPickActivity.class);
			intent.putExtra("EXTRA_MAX", count);
			startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
			OverridePendingUtil.in(this);
		}
	}

	/**
	 * Weighted length limit for the message, as measured by calculateLength.
	 */
	private int	MAX_COUNT	= 5000;
	/**
	 * Enforces MAX_COUNT after each edit and refreshes the remaining-count label.
	 */
	TextWatcher	textWatcher	= new TextWatcher() {

		private CharSequence	temp;
		private int				editStart;
		private int				editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = message.getSelectionStart();
			editEnd = message.getSelectionEnd();
			// The watcher detaches itself before deleting and calling setText, since those edits
			// would otherwise re-enter afterTextChanged.
			message.removeTextChangedListener(this);

			// Each pass deletes the character just before the cursor until the weighted length
			// fits MAX_COUNT, so the excess is trimmed from the most recently typed text rather
			// than from the end of the message. setText leaves the cursor at 0, so shared text is
			// trimmed from its end.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				if (editStart == 0)
					editStart = editEnd = s.length();
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			message.setText(s);
			// editStart has moved back with each deletion, so the cursor lands where the removed
			// run began.
			message.setSelection(editStart);
			message.addTextChangedListener(this);

			// Recomputed from the trimmed text; e.g. 10 ASCII letters weigh 5, leaving 4995.
			number.setText(String.valueOf(MAX_COUNT - calculateLength(message.getText().toString())));
		}
	};
	EditText message;

	/**
	 * Counts chars with codes 1 to 126 as half a unit and every other char as one, then rounds;
	 * e.g. "ab" plus one CJK char gives 0.5+0.5+1 = 2, and a lone "a" gives 0.5, which Math.round
	 * makes 1.
	 */
	private long calculateLength(CharSequence c) {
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
	 * Progress dialog shown during a publish; cancelled by the save's onFinish or by an upload
	 * error.
	 */
	private SweetAlertDialog	mDialog;
	/**
	 * Kept so the upload callback can publish the text captured when publishing began.
	 */
	private String				mContent;
	ImageSize					mSize;
	protected LayoutInflater	mInflater;

	private int					mImageWidthPx	= PixelUtil.dp2px(100);

	private String[]			mImgPaths;

	private List<String>		mImgUrls;
	String[]					imgNames;

	/**
	 * uri records which image a tile should show, so a late image load only lands on tiles still
	 * bound to it; it is empty for the add tile.
	 */
	class ViewHolder {
		ImageView	image;
		String		uri	= "";
	}

	/**
	 * Attached photos in grid order; each holds a file URI for display and pager matching and an
	 * absolute path for upload.
	 */
	ArrayList<PhotoData> mData = new ArrayList<PhotoData>();

	public static class PhotoData {
		Uri		uri			= Uri.parse("");
		String	serviceUri	= "";

		/**
		 * Both forms come from the same scaled file.
		 */
		public PhotoData(File file) {
			super();
			this.uri = Uri.fromFile(file);
			this.serviceUri = file.getAbsolutePath();
		}

		@Override
		public String toString() {
			return "PhotoData{" + "uri=" + uri + ", serviceUri='" + serviceUri + '\'' + '}';
		}

		public String getLocalUri() {
			// The adapter both loads and matches on this same string, so request and callback URIs
			// agree.
			return "file:///" + serviceUri;
		}
	}

	/**
	 * Shows every photo plus a trailing add tile; holderList keeps every holder created so load
	 * callbacks can find the tiles showing a URI.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

		@Override
		public int getCount() {
			return mData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each view is an inflated ImageView carrying its holder as its tag, reused when the
			// grid recycles it.
			if (convertView == null) {
				holder = new ViewHolder();
				holder.image = (ImageView) mInflater.inflate(R.layout.image_make_maopao, parent, false);

				holderList.add(holder);
				holder.image.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last position is the add tile; with PHOTO_MAX_COUNT photos getCount is 31 and
			// the tile is hidden but keeps its slot.
			if (position == getCount() - 1) {
				if (getCount() == PHOTO_MAX_COUNT + 1)
					holder.image.setVisibility(View.INVISIBLE);
				else {
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.make_maopao_add);
					holder.uri = "";
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				final PhotoData pt = mData.get(position);

				// Setting holder.uri before the async load lets the callback skip tiles that were
				// rebound to another photo meanwhile.
				holder.uri = pt.getLocalUri();
				ImageLoader.getInstance().loadImage(pt.getLocalUri(), mSize, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Every holder bound to the loaded URI gets the bitmap, not only the tile
						// that asked.
						for (ViewHolder item : holderList) {

							if (item.uri.equals(imageUri)) {
								item.image.setImageBitmap(loadedImage);
							}

						}
					}
				});
			}
			return holder.image;
		}
	};

	private Group	mGroup	= null;

	@Override
	public void onBackPressed() {
		// Leaves at once only with empty text and just the add tile (getCount 1); otherwise asks
		// before discarding.
		if (message.getText().toString().isEmpty() && adapter.getCount() <= 1) {
			super.onBackPressed();
		} else {
			DialogUtils.showSelectDialog(mContext, "提示", "是否真的放弃秀一下", "是", "否",
					new DialogUtils.ConfirmListener() {

						@Override
						public void onClick() {
							mData.clear();
							finish();
							OverridePendingUtil.out(FeedAddActivity.this);
						}
					}, new DialogUtils.CancelListener() {

						@Override
						public void onClick() {
						}
					});
		}
	}

	/**
	 * Without a logged-in user only the layout and checkLogin run, and the views are never
	 * initialised.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maopao_add);
		if (UserHelper.getCurrentUser() == null) {
			ShowToast("请先登录");
			checkLogin();
		} else {
			final Intent intent = getIntent();
			Bundle b = intent.getExtras();
		 
			if (b != null) {
				// The channel extra wins over Group; a group also starts a fetch of a fixed
				// channel id whose result, if it arrives, becomes mChannel as well.
				if (b.containsKey("channel")) {
					mChannel = (Channel) b.getSerializable("channel");
				} else if (b.containsKey("Group")) {
					mGroup = (Group) b.getSerializable("Group");

					BmobQuery<Channel> query = new BmobQuery<Channel>();
					query.getObject(mContext, "I1wkliil", new GetListener<Channel>() {

						@Override
						public void onSuccess(Channel channel) {
							mChannel = channel;
						}

						@Override
						public void onFailure(int code, String objectId) {

						}
					});
				}
			}
			mUser = UserHelper.getCurrentUser();
			// The refresh is async: views are set up from the cached user first, and a gagged user
			// is told so and the screen closed once fresh data arrives.
			mUser.getData(new SimpleGetListener<User>() {

				@Override
				public void onSuccess(User obj) {
					super.onSuccess(obj);
					mUser = obj;
					L.d(TAG, obj);
					if (mUser.getIsGag()) {
						ShowToast("您已经被禁言，请前往反馈处申请解禁");
						finish();
						out();
					}
				}

				@Override
				public void onFailure(int errorCode, String info) {
					super.onFailure(errorCode, info);
				}

			});
			initViews();
			init();
			bindEvent();

			String action = intent.getAction();
			String type = intent.getType();
			// Any intent with an action is treated as a share: a fixed-id channel becomes the
			// default target, shared images are scaled and appended, and shared text goes into the
			// message.
			if (action != null) {
				mChannel = new Channel();
				mChannel.setObjectId("mwNEJ77J");
				File file;
				PhotoOperate operate = new PhotoOperate(FeedAddActivity.this);
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (type.startsWith("image/")) {

						Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (imageUri != null) {
							try {
								file = operate.operate(imageUri);

								mData.add(mData.size(), new PhotoData(file));
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								ShowToast("缩放图片失败");
								L.errorLog(e);
							}
						}
						mIntentExtraString = intent.getStringExtra(Intent.EXTRA_TEXT);
					} else if (type.startsWith("text/")) {
						mIntentExtraString = intent.getStringExtra(Intent.EXTRA_TEXT);
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if (type.startsWith("image/")) {
						ArrayList<Uri> imagesUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (imagesUris != null) {
							// An exception stops the loop, and photos added before it stay
							// attached.
							try {
								for (Uri uri : imagesUris) {
									file = operate.operate(uri);
									mData.add(new PhotoData(file));
								}

							} catch (Exception e) {
								ShowToast("缩放图片失败");
								L.errorLog(e);
							}
							adapter.notifyDataSetChanged();
						}
						mIntentExtraString = intent.getStringExtra(Intent.EXTRA_TEXT);
					}
				} else if ("android.intent.action.SEND.me.tupu.sj".equals(action) && type != null && type.startsWith("image/")) {
					Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (imageUri != null) {
						try {
							file = operate.operate(imageUri);

							mData.add(mData.size(), new PhotoData(file));
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							ShowToast("缩放图片失败");
							L.errorLog(e);
						}
					}
					mIntentExtraString = intent.getStringExtra(Intent.EXTRA_TEXT);
				}
				// Set here because init already ran while mIntentExtraString was null.
				if (mIntentExtraString != null) {
					message.setText(mIntentExtraString);
				}

				KQuery<Channel> bmobQuery = new KQuery<Channel>();
				// The picker lists every channel except that fixed id, filtered by preProcessData;
				// choosing one replaces mChannel, while cancel keeps the default.
				bmobQuery.addWhereNotEqualTo("objectId", "I1wkliil");
				bmobQuery.findObjects(mContext, new SimpleFindListener<Channel>() {

					@Override
					public void onSuccess(List<Channel> list) {
						ShowToast("请选择要分享到的频道");
						final List<Channel> channelList = preProcessData(list);
						BatchAdapter adapter = new BatchAdapter(mContext, channelList);
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("选择频道");
						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mChannel = channelList.get(which);
							}
						});
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				});
			}
			// Reflects any shared text or photos added above.
			updateAddButton();
		}
	}

	/**
	 * 去掉bms,不男,不女,用户自己的性别之外的内容
	 */
	public List<Channel> preProcessData(List<Channel> m) {
		// For non-managers the fixed-id channel is removed through List.remove, which matches by
		// Channel.equals. Filtering then removes from the copy _temp so the loop over m is not
		// disturbed; a sex field of 2 is dropped for gender 0 and 1 for gender 1.
		if (!UserHelper.getCurrentUser().isManager()) {
			Channel channelWithID = new Channel();
			channelWithID.setObjectId("87e5b6362f");
			m.remove(channelWithID);
		}
		List<Channel> _temp = new ArrayList<Channel>(m);
		User user = UserHelper.getCurrentUser();
		int sex = user.getGender();
		for (Channel item : m) {
			if (item.getSexField() == 2 && sex == 0) {
				_temp.remove(item);
			} else if (item.getSexField() == 1 && sex == 1) {
				_temp.remove(item);
			}
		}
		L.e(TAG, _temp);
		return _temp;
	}

	@Override
	public void initViews() {
		// Assigns the views that init and bindEvent use, attaches the length watcher and starts
		// the counter at MAX_COUNT.
		mEmojiLayout = new EmojiLayout(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mGridView = (GridView) findViewById(R.id.gridView);

		message = (EditText) findViewById(R.id.comment);
		mLocationText = (TextView) findViewById(R.id.locationText);

		popPhoto = (ImageView) findViewById(R.id.popPhoto);
		number = (TextView) findViewById(R.id.number_text);
		message.addTextChangedListener(textWatcher);
		number.setText((MAX_COUNT) + "");
	}

	@Override
	public void bindEvent() {
		mLocationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current selection is passed in, and the chosen one returns under
				// RESULT_REQUEST_LOCATION.
				LocationSearchActivity_.intent(FeedAddActivity.this.mContext).selectedLocation(currentLocation).startForResult(RESULT_REQUEST_LOCATION);
				OverridePendingUtil.in(FeedAddActivity.this);
			}
		});
	}

	/**
	 * 返回时数据的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
			if (resultCode == RESULT_OK) {// 返回多张相片
				// Picked images are scaled one at a time; an exception stops the loop but keeps
				// those already added.
				try {
					ArrayList<ImageInfo> pickPhotos = (ArrayList<ImageInfo>) data.getSerializableExtra("data");

					for (ImageInfo item : pickPhotos) {
						Uri uri = Uri.parse(item.path);
						File file = mPhotoOperate.operate(uri);
						mData.add(new PhotoData(file));
					}
				} catch (Exception e) {
					ShowToast("缩放图片失败");
				}
				L.i(TAG, mData.toString());
				adapter.notifyDataSetChanged();

			}
		} else if (requestCode == RESULT_REQUEST_PHOTO) {
			if (resultCode == RESULT_OK) {
				try {
					File file = mPhotoOperate.scale(fileUri);
					mData.add(mData.size(), new PhotoData(file));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					ShowToast("缩放图片失败");
				}
			}
		} else if (requestCode == RESULT_REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> delUris = data.getStringArrayListExtra("mDelUrls");
				// Each returned URI is matched against the photo's file URI, the same string the
				// pager was given.
				for (String item : delUris) {
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).uri.toString().equals(item)) {
							mData.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == RESULT_REQUEST_FOLLOW) {
			if (resultCode == RESULT_OK) {
				data.getStringExtra("name");
			}
		} else if (requestCode == RESULT_REQUEST_LOCATION) {
			if (resultCode == RESULT_OK) {
				if (data.getExtras().containsKey("location")) {
					LocationObject location = (LocationObject) data.getExtras().getSerializable("location");
					L.e(TAG, location);
					currentLocation = location;
					if (currentLocation == null) {
						mLocationText.setText("");
						return;
					} else {
						if (currentLocation.type == LocationObject.Type.Undefined)
							mLocationText.setText("");
						else {
							// The city is prefixed only when it differs from the name; e.g. city
							// "A" and name "B" show "A B", while "A" and "A" show "A".
							if (!currentLocation.city.equals(currentLocation.name))
								mLocationText.setText(currentLocation.city + " " + currentLocation.name);
							else
								mLocationText.setText(currentLocation.name);
						}
						// The icon is active only for a defined location.
						mLocationText
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												currentLocation.type == LocationObject.Type.Undefined ? R.drawable.ic_location_inactive
														: R.drawable.ic_location_active), null, null, null);
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Runs after every result except a null location, which returns early.
		updateAddButton();
	}

	/**
	 * Clicks routed here only refresh the send button.
	 */
	@Override
	public void onClick(View v) {
		updateAddButton();
	}

}
