/*
 * Reports crashes to the backend by saving a Crash record with the report text and the current
 * user. It then uploads the log file at the given path. Both the upload result and the upload
 * error are only logged.
 */
package me.zalvanix.sj.components;

import cn.bmob.v3.datatype.BmobFile;

import com.talvitra.klob.sdk.common.KCrashHandler;

import me.zalvanix.sj.business.FileManager;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Crash;
import me.zalvanix.sj.utils.L;

public class CrashHandler extends KCrashHandler {

	static CrashHandler sCrashHandler;

	protected CrashHandler() {
		super();
	}

	/**
	 * Creates the shared handler on the first call and returns the same one afterwards.
	 */
	public static KCrashHandler getInstance() {
		if (sCrashHandler == null) {
			sCrashHandler = new CrashHandler();
		}
		return sCrashHandler;
	}

	@Override
	public void saveToServer(final String path, String all, String info,
			String cause, String summary) {

		// 保存数据到服务器
		Crash crash = new Crash();
		crash.setAll(all);
		crash.setInfo(info);
		// The cause string is stored as the record's title.
		crash.setTitle(cause);
		crash.setSummary(summary);
		crash.setUser(UserHelper.getCurrentUser());
		// The upload below is started right after this save call, without depending on its
		// outcome.
		crash.save(mContext);

		// 上传错误日志
		FileManager.getInstance(mContext).upload(path,
				new FileManager.DUploadListener() {
					@Override
					public void onSuccess(String title, String url, BmobFile file) {
						L.e("CrashHandler", title, url);
					}

					@Override
					public void onProgress(int percent) {

					}

					@Override
					public void onError(int statusCode, String errorMsg) {
						L.e("CrashHandler", statusCode, errorMsg);
					}
				});
	}
}
