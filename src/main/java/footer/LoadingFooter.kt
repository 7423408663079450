package footer

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter

/**
 * The app's load-more footer: SmartRefreshLayout's classic footer.
 * setDuration sets how long the "load finished" state stays before the footer closes.
 */
class LoadingFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsFooter(context, attrs) {

    fun setDuration(durationMillis: Int): LoadingFooter = apply { setFinishDuration(durationMillis) }
}
