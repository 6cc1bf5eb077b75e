/*
 * Abstract adapter over a raw list passed in at construction. Subclasses supply the item count,
 * the view for each position (given a convertView) and the URL for each position.
 */
package com.huawei.common.widget.discussion;

import android.view.View;

import java.util.List;

public abstract class NineGridAdapter {

    protected List list;

    public NineGridAdapter(List list) {
        this.list = list;
    }

    public abstract int getCount();

    public abstract View getView(int position, View convertView);

    public abstract String getUrl(int position);
}
