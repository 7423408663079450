package res

import com.melbebex.android.jxc.R

/** The sort item's arrow when it is selected in GoodsSortView. */
object ArrowIds {
    const val UP = R.drawable.ic_sort_up
}
