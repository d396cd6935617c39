/*
 * Holds the items for a list-style view and offers add, remove and slice operations on them, while
 * subclasses build the row views. The list is kept by reference, so outside changes to it show
 * through. The add and remove methods do not refresh the view, so callers follow them with
 * notifyDataSetChanged; setDataSet refreshes by itself.
 */
package com.lorvatro.lianairiji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapters<T> extends BaseAdapter {

    protected Context mContext;

    /**
     * Live backing list; getCount, getItem and every add or remove method act on it directly.
     */
    protected List<T> dataSet;

    protected LayoutInflater mInflater;

    public BaseAdapters(Context mContext) {
        this(mContext, new ArrayList<T>());
    }

    public BaseAdapters(Context mContext, List<T> mList) {
        this.mContext = mContext;
        dataSet = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public void addData(T data) {
        if (data != null) {
            dataSet.add(data);
        }
    }

    public void addData(Collection<T> mList) {
        if (mList != null) {
            dataSet.addAll(mList);
        }
    }

    public void addData(int postion, Collection<T> mList) {
        if (mList != null) {
            dataSet.addAll(postion, mList);
        }
    }

    public void removeData(Collection<T> mList) {
        if (mList != null) {
            dataSet.removeAll(mList);
        }
    }

    public void removeAll() {
        dataSet.clear();
    }

    public void remove(T data) {
        if (data != null) {
            dataSet.remove(data);
        }
    }

    public void remove(int i) {
        dataSet.remove(i);
    }

    /**
     * Returns a view backed by dataSet, not a copy.
     */
    public List<T> subData(int fromIndex, int toIndex) {
        return dataSet.subList(fromIndex, toIndex);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public T getItem(int i) {
        return dataSet.get(i);
    }

    /**
     * The row position doubles as the id, so ids shift when rows are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<T> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }
}
