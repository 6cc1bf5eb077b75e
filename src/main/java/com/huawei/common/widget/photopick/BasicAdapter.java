/*
 * A base for list-backed adapters that also tracks a page number, which decides whether a new
 * batch replaces the rows or is added after them. Subclasses supply getView. The refresh methods
 * read currentPage, so the page must be set first, through setCurrentPage, loadingNextPage,
 * loadingFirstPage or the page-taking refresh overload. Replacing a single item redraws its row in
 * place when that row is on screen.
 */
package com.huawei.common.widget.photopick;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {

    /**
     * Backing list. A non-null list given to the constructor is used directly, so clear and addAll
     * here also change the caller's list.
     */
    protected List<T> datas = null;
    /**
     * Starts at 1. The refresh methods treat page 1 as "clear, then fill" and any other value as
     * "append".
     */
    protected int currentPage = 1;// 当前页码
    protected int pageSize = 10;// 分页大小

    protected LayoutInflater inflater = null;

    protected Context mContext = null;

    /**
     * Leaves datas, inflater and mContext null.
     */
    protected BasicAdapter() {
    }

    public BasicAdapter(Context context) {
        this(context,null);
    }

    public BasicAdapter(Context context, List<T> data) {
        this.mContext = context;
        if (data == null) {
            this.datas = new ArrayList<T>();
        } else {
            this.datas = data;
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reports 0 rather than failing when the list is null or empty.
        return EmptyHelper.isEmpty(datas) ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * 刷新列表内容
     */
    public void refresh(List<T> target) {
        refresh(target, true);
    }


    /**
     * 刷新列表内容
     *
     * @param target      数据对象
     * @param currentPage 当前页码数
     */
    public void refresh(List<T> target, int currentPage) {
        // Values below 1 keep the previous page. For example, refresh(list, 0) with currentPage 3
        // still appends.
        if (currentPage >= 1) {
            this.currentPage = currentPage;
        }
        refresh(target, true);
    }

    /**
     * 刷新列表内容
     *
     * @param isNotify 是否刷新
     */
    public void refresh(List<T> target, boolean isNotify) {
        // An empty batch clears the rows only on page 1. On a later page the existing rows stay
        // and no notification is sent.
        if (target == null || target.size() == 0) {
            if (currentPage == 1) {//清空旧数据
                datas.clear();
                if (isNotify) {
                    notifyDataSetChanged();
                }
            }
            return;
        }

        // 第一页时清除旧数据
        if (currentPage == 1) {
            this.datas.clear();
        }

        // For example, page 2 with 10 items on top of 10 existing rows gives 20 rows.
        this.datas.addAll(target);
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新单个列表item内容
     */
    public void refresh(ListView listView, int position, T target) {
        // Out-of-range positions are ignored without any change.
        if (position < 0 ||  position >= datas.size()) {
            return ;
        }

        this.datas.remove(position);
        this.datas.add(position, target);

        // Only visible rows have a child view, at index position minus the first visible position
        // (position 12 with 10 first visible gives child 2). getView rebinds that view in place,
        // with no notifyDataSetChanged.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            this.getView(position, listView.getChildAt(position - firstVisiblePosition), listView);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Pre-increment, so it returns the new page, for example 1 becomes 2.
     */
    public int loadingNextPage() {
        return ++(this.currentPage);
    }

    public int loadingFirstPage() {
        this.currentPage = 1;
        return this.currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> data) {
        this.datas = data;
    }


    /**
     * Finds the first element equal to target by equals() and puts target in its slot. Neither
     * overload notifies, so the caller must call notifyDataSetChanged.
     */
    public void updateNotNotity(T target) {
        int index = datas.indexOf(target);
        if (index >= 0) {
            updateNotNotity(index, target);
        }
    }

    public void updateNotNotity(int index, T target) {
        if (index < 0 ) {
            return;
        }
        try {
            // Removes the element at index and then inserts target at index. An exception from
            // either step is ignored.
            this.datas.remove(index);//移除集合
            this.datas.add(index , target);//更新集合中的值
        } catch (Exception ignore) {
        }
    }
}
