// Stand-in for the recycler state-adapter library (com.recycler.state.adapter), which is not served: only what the app calls.
package com.recycler.state.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an adapter and shows, by state, its content (0), the loading view (1), the empty view (2) or the error
 * view (3) as the only row; a null view shows nothing. Changes of the wrapped adapter are passed on.
 */
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int STATE_VIEW_TYPE = Integer.MIN_VALUE + 7;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter wrapped;
    private final View[] stateViews;
    private int state;

    @SuppressWarnings("rawtypes")
    public EmptyStateAdapter(RecyclerView.Adapter wrapped, View loadingView, View emptyView, View errorView) {
        this.wrapped = wrapped;
        this.stateViews = new View[]{null, loadingView, emptyView, errorView};
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                onChanged();
            }
        });
    }

    /** 0 content, 1 loading, 2 empty, 3 error. */
    public void setState(int newState) {
        state = newState;
        notifyDataSetChanged();
    }

    private View stateView() { return state > 0 && state < stateViews.length ? stateViews[state] : null; }

    @Override
    public int getItemCount() {
        if (state == 0) return wrapped.getItemCount();
        return stateView() == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) { return state == 0 ? wrapped.getItemViewType(position) : STATE_VIEW_TYPE; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != STATE_VIEW_TYPE) return wrapped.onCreateViewHolder(parent, viewType);
        // a placeholder frame: the state view goes into it when bound, so one holder serves every state view
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(frame) { };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != STATE_VIEW_TYPE) {
            wrapped.onBindViewHolder(holder, position);
            return;
        }
        ViewGroup frame = (ViewGroup) holder.itemView;
        View view = stateView();
        frame.removeAllViews();
        if (view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        frame.addView(view);
    }
}
