/*
 * Pages a fixed list of ready-made Views in a ViewPager. instantiateItem adds the View at a
 * position and returns that View as the page key, isViewFromObject matches by identity, and
 * destroyItem removes the View again.
 */
package com.melbebex.android.jxc.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList

/**
 * description: 创建一个于View页面绑定的适配器
 */
class ViewListPagerAdapter(private val pageViews: ArrayList<View>) : PagerAdapter() {

    // 销毁ViewPage中的条目，相当于getView中的重用View中内容更新
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(pageViews[position])
    }

    override fun getCount(): Int {
        return pageViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (container as ViewPager).addView(pageViews[position])
        return pageViews[position]
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Holds because instantiateItem returns the View itself as its key.
        return view == obj
    }
}
