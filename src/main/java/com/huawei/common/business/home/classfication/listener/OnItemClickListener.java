package com.huawei.common.business.home.classfication.listener;

/**
 * Receives the clicked entry's category key, label, level and data URL.
 */
public interface OnItemClickListener {

    /**
     * item点击
     *
     * @param dataCategory 分类类别
     * @param text item text
     * @param typeLevel 选项等级
     * @param url 分类数据url
     */
    void onItemClicked(String dataCategory, String text, int typeLevel, String url);
}
