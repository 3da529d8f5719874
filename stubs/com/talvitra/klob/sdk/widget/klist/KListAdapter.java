// Stand-in for the klob SDK's KListAdapter: a BaseAdapter over a List it holds (the caller's list, replaced by
// setList); subclasses build rows in bindView.
package com.talvitra.klob.sdk.widget.klist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public abstract class KListAdapter<E> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<E> mDataList;

    public KListAdapter(Context context, List<E> list) {
        this(context, list, null);
    }

    /** Loading more is done by KListView's footer (IXListViewListener), so loadMore is not kept. */
    public KListAdapter(Context context, List<E> list, FootUpdate.LoadMore loadMore) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = list == null ? new ArrayList<E>() : list;
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public E getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<E> getList() {
        return mDataList;
    }

    public void setList(List<E> list) {
        mDataList = list == null ? new ArrayList<E>() : list;
        notifyDataSetChanged();
    }

    public void remove(E item) {
        mDataList.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void ShowToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
