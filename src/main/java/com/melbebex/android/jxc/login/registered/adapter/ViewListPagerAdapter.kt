/*
 * Pages through a fixed list of ready-made Views in a ViewPager. Each View is its own page key: it
 * is added when its page is shown and removed when destroyed.
 */
package com.melbebex.android.jxc.login.registered.adapter

import android.view.View
import android.view.ViewGroup

class ViewListPagerAdapter(val list: List<View>) : androidx.viewpager.widget.PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(list[position])
    }

    /**
     * Identity works because instantiateItem returns the View itself.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = list.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(list[position])
        return list[position]
    }
}
