package com.nd.commplatform.pay.ui;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Creates the row views for normal, loading and empty states, and binds data to and recycles the
 * holders attached to them.
 */
public interface ViewHolderBinder<T> {
    ItemViewHolder createHolder(View view);

    View createNormalView(LayoutInflater inflater);

    View createLoadingView(LayoutInflater inflater);

    View createEmptyView(LayoutInflater inflater);

    void setViewType(int type);

    void bind(ItemViewHolder holder, T data);

    void bindData(T data, ItemViewHolder holder);

    void applyState(View view, int position, int type, boolean isExtraEmpty);

    void applyPosition(View view, int position);

    void recycle(ItemViewHolder holder);

    void releaseView(View view);
}
