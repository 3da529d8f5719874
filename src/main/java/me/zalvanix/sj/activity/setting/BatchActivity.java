/*
 * Drives a batch-post upload through BatchManager. The screen shows the manager's relative and
 * absolute working directories, and "change" asks the manager for a new directory, rerunning init
 * on success to refresh them. "start" fetches Channel objects and lists them in a dialog. Picking
 * one sets the channel, scans, shows the found sources and arms the upload view, which applies the
 * compress checkbox and starts the manager. "over" sets the manager's over flag.
 */
package me.zalvanix.sj.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bmob.listener.SimpleFindListener;
import cn.bmob.v3.BmobQuery;

import java.util.List;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.adapter.BatchAdapter;
import me.zalvanix.sj.business.batch.BatchManager;
import me.zalvanix.sj.model.bmob.Channel;
import me.zalvanix.sj.third.CommonListener;
import me.zalvanix.sj.utils.L;

public class BatchActivity extends BaseActivity {

	private TextView redirectory, trdirectory, sources, upload;

	private Button change, start;

	TextView over;

	CheckBox mCheckBox;

	BatchManager mBatchManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch);
		mBatchManager = new BatchManager(mContext);
		initTopBarForLeft("批量发贴");
		initViews();
		// initViews must run first because init dereferences the views it looks up.
		init();
	}

	@Override
	public void init() {
		redirectory.setText("相对工作目录" + BatchManager.getPurePath());
		trdirectory.setText("绝对工作目录" + BatchManager.getPath());
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBatchManager.setFeedDirectory(new CommonListener() {

					@Override
					public void onSuccess(String info) {
						// Rerunning init also re-registers every click listener, which replaces
						// the old listeners rather than adding to them.
						init();
					}

					@Override
					public void onFailure() {

					}
				});
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The query has no constraints, so every Channel the backend returns is offered in
				// the dialog.
				BmobQuery<Channel> query = new BmobQuery<Channel>();
				query.findObjects(mContext, new SimpleFindListener<Channel>() {

					@Override
					public void onSuccess(final List<Channel> list) {
						final BatchAdapter adapter = new BatchAdapter(mContext, list);
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("选择频道");
						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ShowToast(list.get(which).getTitle());
								mBatchManager.setChannel(list.get(which));
								mBatchManager.scan();
								// The upload listener is only attached once a channel has been
								// chosen and scanned, so before that this class gives the upload
								// view nothing to do.
								upload.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Turning off clicks keeps the manager from being started
										// twice; choosing a channel again re-registers the
										// listener, which makes the view clickable again.
										upload.setClickable(false);
										L.d(TAG, mCheckBox.isChecked());
										mBatchManager.getManager().setNeedCompress(mCheckBox.isChecked());
										mBatchManager.start();
									}
								});
								sources.setText(mBatchManager.getSources().toString());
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
		});
		over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBatchManager.setIsOver(true);
			}
		});
	}

	@Override
	public void initViews() {
		redirectory = (TextView) findViewById(R.id.redirectory);
		trdirectory = (TextView) findViewById(R.id.trdirectory);
		change = (Button) findViewById(R.id.change);
		start = (Button) findViewById(R.id.start);
		sources = (TextView) findViewById(R.id.sources);
		upload = (TextView) findViewById(R.id.upload);
		mCheckBox = (CheckBox) findViewById(R.id.compress);
		over = (Button) findViewById(R.id.over);
	}
}
