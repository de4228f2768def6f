/*
 * Lists pay records page by page. On the first show, a PageController is set up with this class as
 * its binder, and the controller then calls back into loadPage and the row, empty, loading and
 * footer binders as it needs them. loadPage queries the account manager for one page and hands
 * each reply to pageLoader.onLoadResult. Tapping a row packs that record into a parameter bag and
 * forwards to another screen.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayRecordListItem;

public class PayRecordList extends NdFrameInnerContent implements
		ViewHolderBinder<NdPayRecord> {
	/**
	 * Callback type this list registers its page-load listeners under with addCallback.
	 */
	private static final int LOAD_TYPE = 1;
	
	private ListView listView;
	/**
	 * Holds the paging state and drives the binder methods below once init has been called.
	 */
	private PageController<NdPageList<NdPayRecord>, NdPayRecord> pageLoader = new PageController<NdPageList<NdPayRecord>, NdPayRecord>();
	private PageSettings<NdPayRecord> pageSettings = new PageSettings<NdPayRecord>();

	public PayRecordList(Context context) {
		super(context);
	}

	public static void openRecordList(Context context) {
		ActivityRouter.open(context, 4, 1107, null);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.payRecordList,
				null, false);
		return listView;
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.ResString.payRecordListTitle);
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = false;
	}

	@Override
	protected void initViews(View view) {
	}

	@Override
	protected void onShow(boolean initialize, int way) {
		if (initialize) {
			// Runs only on the first show, so coming back to this screen keeps the loaded pages
			// instead of querying again.
			pageLoader.init(super.getContext(), listView, (PayRecordList) this,
					pageSettings);
			pageLoader.initialize();
		}
	}

	// >>>>PageController相关方法实现 Begin<<<<
	@Override
	public View createItemView(LayoutInflater inflater) {
		// Builds the row view directly; the inflater is not used.
		return new NdPayRecordListItem(getContext());
	}

	@Override
	public ItemViewHolder createViewHolder(View view) {
		return new PayRecordViewHolder((NdPayRecordListItem) view,
				new PayRecordData());
	}

	@Override
	public void bindItem(ItemViewHolder viewHolder, NdPayRecord data) {
		PayRecordViewHolder holder = (PayRecordViewHolder) viewHolder;
		// Even positions get listItemEven and odd ones get listItemOdd, so rows 0 and 2 share one
		// colour and row 1 has the other. Both branches set a colour, so a row never keeps one
		// from an earlier binding.
		if (holder.getPosition() % 2 == 0) {
			holder.itemView.setBackgroundColor(getContext().getResources()
					.getColor(ResourceIds.ColorRes.listItemEven));
		} else {
			holder.itemView.setBackgroundColor(getContext().getResources()
					.getColor(ResourceIds.ColorRes.listItemOdd));
		}
		holder.bind(data);
	}

	@Override
	public void onItemClick(NdPayRecord data, ItemViewHolder viewHolder) {
		// Code 1001 and key "record" are what PayRecordDetail reads and then removes on its first
		// show.
		PropertyBag params = new PropertyBag(1001);
		params.putValue("record", data);
		ActivityRouter.forward(1106, params);
	}

	@Override
	public void bindPendingItem(ItemViewHolder viewHolder) {
		((PayRecordViewHolder) viewHolder).clear();
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return (NdListBlankView) inflater.inflate(
				ResourceIds.LayoutIds.listBlank, null);
	}

	@Override
	public void bindEmptyView(View blankView, int status) {
		((NdListBlankView) blankView)
				.setText(ResourceIds.ResString.payRecordListEmpty);
	}

	@Override
	public void bindLoadingView(View blankView) {
		((NdListBlankView) blankView)
				.setTextColorRes(ResourceIds.ColorRes.blankText);
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater
				.inflate(ResourceIds.LayoutIds.listFooter,
						null);
	}

	@Override
	public void bindFooterView(View footerView, int totalResourceCnt, int curPageResourceCnt,
			boolean loading) {
		((NdListViewFooter) footerView).setLoading(loading);
	}

	@Override
	public void loadPage(int pageIndex) {
		NdCallbackListener<NdPageList<NdPayRecord>> callback = new NdCallbackListener<NdPageList<NdPayRecord>>() {
			// Passes this listener itself, the result code and the page to the controller.
			public void onResult(int ret, NdPageList<NdPayRecord> recordPage) {
				pageLoader.onLoadResult(this, ret, recordPage);
			}

			@Override
			public void callback(int ret, NdPageList<NdPayRecord> recordPage) {
				onResult(ret, recordPage);
			}
		};

		// Registered with the frame under LOAD_TYPE before the query starts.
		addCallback(LOAD_TYPE, callback, true);
		NdPagination pageInput = new NdPagination();
		// The controller counts pages from zero and the query counts from one, so pageIndex 0 asks
		// for page 1.
		pageInput.setPageIndex(pageIndex + 1);
		// Page size comes from the same settings object the controller received in onShow.
		pageInput.setPageSize(pageSettings.getPageSize());
		AccountManager.getInstance().queryPayRecords(pageInput, getContext(), callback);
	}
}
