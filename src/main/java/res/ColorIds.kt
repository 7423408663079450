package res

import com.melbebex.android.jxc.R

/** The colours of the sort items in GoodsSortView. */
object ColorIds {
    const val SELECTED = R.color.sort_selected
    const val UNSELECTED = R.color.sort_unselected
}
