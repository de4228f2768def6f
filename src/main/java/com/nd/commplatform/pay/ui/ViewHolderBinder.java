/*
 * Callbacks for a list that creates item, footer and empty views, binds holders and load state to
 * them, loads pages by index and reacts to item clicks.
 */
package com.nd.commplatform.pay.ui;

import android.view.LayoutInflater;
import android.view.View;

public interface ViewHolderBinder<T> {
    ItemViewHolder createViewHolder(View view);

    View createItemView(LayoutInflater inflater);

    View createFooterView(LayoutInflater inflater);

    View createEmptyView(LayoutInflater inflater);

    void loadPage(int pageIndex);

    void bindItem(ItemViewHolder holder, T data);

    void onItemClick(T data, ItemViewHolder holder);

    void bindFooterView(View view, int loadedCount, int totalCount, boolean loading);

    void bindEmptyView(View view, int errorCode);

    void bindPendingItem(ItemViewHolder holder);

    void bindLoadingView(View view);
}
