/*
 * Generic paged list: a RelativeLayout that inflates a ListView filling the whole panel and hands
 * it, together with a binder and page settings, to a PageController that loads and shows the
 * pages. Subclasses call bindSource once; after that, loadMore and reload ask the controller for
 * the next page or a refresh. The content field lets subclasses register callbacks with the
 * hosting frame.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PageListPanel<T> extends RelativeLayout {
	private ListView listView;
	protected PageController<NdPageList<T>, T> pageController;
	protected NdFrameInnerContent content;
	protected PageSettings<T> pageState;

	public PageListPanel(Context context) {
		super(context);
		pageController = new PageController<NdPageList<T>, T>();
		pageState = new PageSettings<T>();
		initListView();
	}

	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, so its size comes only from the layout params
		// given to addView.
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.listView, null);
		addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(NdFrameInnerContent content) {
		this.content = content;
	}

	/**
	 * init must run before initialize so the controller has the context, list, binder and page
	 * state when it starts.
	 */
	public final void bindSource(ViewHolderBinder<T> binder) {
		pageController.init(getContext(), listView, binder, pageState);
		pageController.initialize();
	}

	public final void loadMore() {
		if (pageController != null)
			pageController.loadNext();
	}

	public final void reload() {
		if (pageController != null)
			pageController.refresh();
	}
}
