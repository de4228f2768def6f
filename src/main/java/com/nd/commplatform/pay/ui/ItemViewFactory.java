/*
 * Callbacks that create a list header view and fill it with a position and a data item.
 */
package com.nd.commplatform.pay.ui;

import android.view.LayoutInflater;
import android.view.View;

public interface ItemViewFactory {

    View createHeaderView(LayoutInflater inflater);

    void bindHeaderView(View view, int position, Object data);
}
