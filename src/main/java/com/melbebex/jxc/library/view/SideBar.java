/*
 * Draws the 27 index letters in equal slices of its height and maps a touch's y position to a
 * letter. While the finger is down, each move onto a new letter highlights it, shows it in the tip
 * view and scrolls the list to that letter's section. Lifting or cancelling clears the highlight
 * and hides the tip. The touch and draw code share chosen, the highlighted letter.
 */
package com.melbebex.jxc.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The letter index beside a contact list: A to Z and "#" top to bottom. Touching a letter shows it
 * in the tip TextView (setTextView) and scrolls the list (setListView) to the first row of that
 * section, when the list's adapter is a SectionIndexer whose sections are these 27 letters.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView tipView;
    private RecyclerView listView;
    /**
     * -1 means no letter is highlighted; ACTION_UP and ACTION_CANCEL reset it to this value.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 times scaledDensity is 12sp in pixels, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView tipView) {
        this.tipView = tipView;
    }

    public void setListView(RecyclerView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#1E6FD9") : Color.parseColor("#666666"));
            // Each baseline sits 0.8 of the way down its cell; in a 540 px view each cell is 20 px
            // and "A" is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In a 540 px view, a touch at y 100 gives 100/540*27 = 5, which is "F". Moves past the
        // bottom give 27 or more, and moves far enough above the top give negatives; the range
        // check below ignores both.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (tipView != null) tipView.setVisibility(View.GONE);
                invalidate();
                break;
            default:
                // Comparing against chosen means a drag within one letter scrolls the list only
                // once.
                if (index >= 0 && index < LETTERS.length && index != chosen) {
                    chosen = index;
                    if (tipView != null) {
                        tipView.setText(LETTERS[index]);
                        tipView.setVisibility(View.VISIBLE);
                    }
                    scrollListTo(index);
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void scrollListTo(int section) {
        if (listView == null || !(listView.getAdapter() instanceof SectionIndexer)) return;
        // The letter's index is passed as the section number, so the adapter's sections must be in
        // LETTERS order.
        int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(section);
        RecyclerView.LayoutManager lm = listView.getLayoutManager();
        // An offset of 0 puts the section's first row at the top of the list; scrollToPosition
        // only brings it into view.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            listView.scrollToPosition(position);
        }
    }
}
