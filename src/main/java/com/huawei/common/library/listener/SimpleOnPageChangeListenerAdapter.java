/*
 * Implements each ViewPager.OnPageChangeListener callback as an empty method, so subclasses
 * override only the callbacks they need.
 */
package com.huawei.common.library.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * 简化的ViewPager.OnPageChangeListener
 */
public class SimpleOnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener{
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
