/*
 * Routes taps on RecyclerView rows to item-level listeners. The constructor stores the instance in
 * the view's tag and registers an attach listener, which gives each newly attached child the
 * shared click and long-click listeners. Those listeners look up the child's adapter position when
 * the event happens and pass it on. The item listeners are read at event time, but a child only
 * gets the view listeners if it attaches after the matching item listener was set.
 */
package com.ralvevan.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jimtechss.R;

/**
 * Item click and long-click listeners for a RecyclerView, set on every child as it is attached. One
 * instance per RecyclerView, kept in a view tag, so from and addTo return the same one.
 */
public class RecyclerClickSupport {
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is looked up at click time because a recycled view may now show a
            // different item. NO_POSITION, returned when the view has no adapter position, is
            // ignored.
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // Returning false when nothing handles the long press leaves the event unconsumed.
            return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
        }
    };

    private RecyclerClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is set before the attach listener is added, so addTo finds this instance on its
        // next call and never adds a second attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onItemClickListener != null) {
                    view.setOnClickListener(clickListener);
                }
                if (onItemLongClickListener != null) {
                    view.setOnLongClickListener(longClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static RecyclerClickSupport from(RecyclerView recyclerView) {
        return addTo(recyclerView);
    }

    public static RecyclerClickSupport addTo(RecyclerView recyclerView) {
        RecyclerClickSupport support = (RecyclerClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecyclerClickSupport(recyclerView);
        }
        return support;
    }

    public RecyclerClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public RecyclerClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
