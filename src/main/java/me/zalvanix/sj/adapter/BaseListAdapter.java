/*
 * Common parent for list adapters; it only forwards the context, the data and an optional
 * load-more callback to KListAdapter's matching constructors.
 */
package me.zalvanix.sj.adapter;

import android.content.Context;

import com.talvitra.klob.sdk.widget.klist.FootUpdate;
import com.talvitra.klob.sdk.widget.klist.KListAdapter;

import java.util.List;

public abstract class BaseListAdapter<E> extends KListAdapter<E> {

	public BaseListAdapter(Context context, List<E> datas) {
		super(context, datas);
	}

	public BaseListAdapter(Context context, List<E> datas, FootUpdate.LoadMore loadMore) {
		super(context, datas, loadMore);
	}
	
}
