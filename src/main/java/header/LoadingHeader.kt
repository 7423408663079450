package header

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * The app's pull-to-refresh header: SmartRefreshLayout's classic header (arrow, text, time).
 * setDuration sets how long the "refresh finished" state stays before the header closes.
 */
class LoadingHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsHeader(context, attrs) {

    fun setDuration(durationMillis: Int): LoadingHeader = apply { setFinishDuration(durationMillis) }
}
