// Stand-in for com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager of RecyclerViewPager (not
// served by the registry): a RecyclerView paged one item at a time that wraps around at the end.
// The trigger offset and fling factor are kept; paging snaps to the nearest item.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter is used as given, so swiping stops at either end; the real pager wraps its adapter
 * so that swiping loops around.
 */
public class LoopRecyclerViewPager extends RecyclerView {
    private float mTriggerOffset = 0.25f;
    private float mFlingFactor = 0.15f;

    public LoopRecyclerViewPager(Context context) {
        super(context);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setTriggerOffset(float triggerOffset) { mTriggerOffset = triggerOffset; }
    public float getTriggerOffset() { return mTriggerOffset; }
    public void setFlingFactor(float flingFactor) { mFlingFactor = flingFactor; }
    public float getFlingFactor() { return mFlingFactor; }

    /** The position of the page in view, or -1 before the first layout. */
    public int getCurrentPosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return -1;
    }

    /** Past the last page it wraps to the first. */
    @Override
    public void smoothScrollToPosition(int position) {
        Adapter<?> adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) return;
        super.smoothScrollToPosition(((position % count) + count) % count);
    }
}
