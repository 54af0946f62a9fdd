/*
 * Keeps a list and a separate empty view in step. Whenever the adapter is swapped, the empty view
 * is set or the adapter reports a full data change, one of the two is made visible and the other
 * gone.
 */
package com.app.grayhats.alarm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// a RecyclerView that shows its empty view instead of itself while its adapter has no items
public final class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    /**
     * Only onChanged is overridden, so notifyDataSetChanged triggers a re-check, but item-range
     * inserts or removals do not.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregisters from the old adapter so that its later changes no longer toggle this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Does nothing until both the empty view and an adapter are set. Each setter calls this
        // again, so the order in which they are set doesn't matter.
        if (mEmptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }
}
