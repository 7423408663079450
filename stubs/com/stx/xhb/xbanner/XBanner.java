// Stand-in for XBanner (com.xhb:xbanner, not served): a banner that holds one
// ImageView page per item, shows one page at a time and, while auto play is on, moves to the next
// page every interval. loadImage's adapter fills each page (e.g. with Glide); a tap on a page goes
// to the OnItemClickListener.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike XBanner, which pages with a ViewPager, this stub adds every page to the layout at once
 * and shows only the current one, hiding the rest as GONE. There is no swiping, no indicator dots
 * and no title. Pages change only through the auto-play timer or setBannerCurrentItem. The real
 * library's own XML attributes, such as auto play and interval, are not read.
 */
public class XBanner extends RelativeLayout {
    private final List<BaseBannerInfo> data = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                setBannerCurrentItem((current + 1) % pages.size());
            }
            handler.postDelayed(this, autoPlayTime);
        }
    };
    private XBannerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int current;
    private int autoPlayTime = 5000;
    private boolean autoPlayAble = true;
    private boolean playing;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBannerData(List<? extends BaseBannerInfo> models) {
        setBannerData(0, models);
    }

    /** Sets the items; layoutResId (0: a plain ImageView) is the view of each page. */
    public void setBannerData(int layoutResId, List<? extends BaseBannerInfo> models) {
        for (View page : pages) {
            removeView(page);
        }
        pages.clear();
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
        for (int i = 0; i < data.size(); i++) {
            View page;
            if (layoutResId != 0) {
                page = View.inflate(getContext(), layoutResId, null);
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                page = image;
            }
            final int position = i;
            page.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(XBanner.this, data.get(position), v, position);
                }
            });
            pages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        current = 0;
        showCurrent();
        fillPages();
        if (playing) {
            startAutoPlay();
        }
    }

    private void fillPages() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            adapter.loadBanner(this, data.get(i), pages.get(i), i);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == current ? VISIBLE : GONE);
        }
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        fillPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        if (!autoPlayAble) {
            stopAutoPlay();
        }
    }

    public void setAutoPlayTime(int autoPlayTime) {
        this.autoPlayTime = autoPlayTime;
    }

    public void startAutoPlay() {
        stopAutoPlay();
        playing = true;
        if (autoPlayAble && pages.size() > 1) {
            handler.postDelayed(autoPlayTask, autoPlayTime);
        }
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoPlayTask);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setBannerCurrentItem(int position) {
        if (position >= 0 && position < pages.size()) {
            current = position;
            showCurrent();
        }
    }

    public int getBannerCurrentItem() {
        return current;
    }

    public int getRealCount() {
        return data.size();
    }

    /** The page view at position (for tests and adapters). */
    public View getPageView(int position) {
        return pages.get(position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoPlayTask);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }
}
