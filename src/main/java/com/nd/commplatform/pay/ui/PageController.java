/*
 * Drives a ListView from a ListDataWrapper. init wires the list, the ViewHolderBinder and the
 * wrapper, and registers this object as the wrapper's PageListener. initialize and refresh reset
 * the data, add the empty view and ask the binder to load page 0. Loaded pages come back through
 * onLoadResult, which stores them in the wrapper. The wrapper then calls onLoadStateChanged, which
 * sets the adapter on the first result and notifies it afterwards. PageAdapter builds each row
 * inside a CheckableRow and requests missing pages on demand. The footer and the scroll listener
 * call loadNext for the next page.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;

public class PageController<K, V> implements View.OnClickListener, ListDataWrapper.PageListener {
	private static final String TAG = "NdListAdapter<K, V>";
	
	private ViewHolderBinder<V> viewFactory;
	
	private ItemViewFactory headerFactory;
	
	private ItemSelectionCallback<V> selectionCallback;
	
	private ArrayAdapter<V> adapter;
	
	private View headerView;
	private View emptyView;
	private View footerView;
	
	private ListDataWrapper<K, V> dataWrapper;
	
	private ListView listView;
	
	private Context context;
	
	private boolean choiceEnabled = false;
	private boolean itemsCanFocus = true;
	
	/**
	 * True from loadNext's page request until onLoadResult; while true, further loadNext calls are
	 * ignored.
	 */
	private boolean loadingMore = false;
	
	/**
	 * Whether footerView is currently in the list; the view object survives removal so
	 * attachFooter can add it again.
	 */
	private boolean footerAttached = false;

	/**
	 * Rebinding the footer here lets the binder show or clear its loading state.
	 */
	private void setLoadingMore(boolean flag) {
		this.loadingMore = flag;
		updateFooter();
	}
	
	/**
	 * A total of 0 always binds the empty view with the code, which is 0 when the list is
	 * genuinely empty. An error while the total is still unknown (-1) also binds it. An error
	 * after pages have loaded leaves the view as it is.
	 */
	private void updateEmptyView(int errorCode) {
        if ((viewFactory == null) || (emptyView == null))
        	return;
    	int totalCount = dataWrapper.getTotalCount();
    	if (totalCount == 0)
    		// 0 == totalCount, 置空状态或者错误状态
    		viewFactory.bindEmptyView(emptyView, errorCode);
    	else if (errorCode != 0) {
    		// 非无数据状态，并且请求不成功，那么显示错误状态
    		if (-1 == totalCount)
    			viewFactory.bindEmptyView(emptyView, errorCode);
    	}
	}

	private void setupScrollListener() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView paramAbsListView,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Fires when the last visible row reaches the end of the list's count, which
                // includes header and footer. Clicking the footer reuses its loadNext listener,
                // and the loadingMore guard stops repeated scroll events from requesting a page
                // twice.
                if (totalItemCount != 0)
                	// 滚动到列表底部时自动加载下一页
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        View footView = footerView;
                        if ((footView != null) && footerAttached && hasMorePages()) {
                        	footerView.performClick();
                        }
                    }

            }

            public void onScrollStateChanged(AbsListView scrollView,
                    int scrollState) {
            }
        });
	}

	/**
	 * The header is inflated once and added only while no adapter is set, because older ListView
	 * versions accept header views only before setAdapter.
	 */
	private void attachHeader() {
		
		if (this.headerFactory == null) {
			return;
		}
    	
		if (headerView == null) {
			LayoutInflater l = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = headerFactory.createHeaderView(l);
			
			if ((listView.getAdapter() == null) && (headerView != null)) {
				listView.addHeaderView(headerView, null, false);
			}
		}
	}
    
    /**
     * The first call inflates the footer, adds it and wires it to loadNext. Later calls add it
     * again if updateFooter has removed it.
     */
    private void attachFooter() {
    	
    	if (null == footerView) {
    		LayoutInflater l = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		footerView = viewFactory.createFooterView(l);
        	listView.addFooterView(footerView);

        	footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadNext();
				}
            });
        	footerAttached = true;
    	}
    	
    	if (false == footerAttached) {
    		listView.addFooterView(footerView);
    		footerAttached = true;
    	}
    }
    
	/**
	 * Requests the page after the loaded ones, as a click on the footer does.
	 */
	public final void loadNext() {
		if (loadingMore)
			return;

		// getNextPage returns -1 once everything is loaded, so no request is made.
		int act = dataWrapper.getNextPage();
		if (act >= 0) {
			viewFactory.loadPage(act);
			setLoadingMore(true);
		}
	}

    /**
     * The loading state is shown only while the total is unknown, that is, before the first page
     * arrives or after a reset.
     */
    private void showEmptyView() {
        if ((viewFactory == null) || (emptyView == null))
        	return;
    	if (-1 == dataWrapper.getTotalCount())
    		viewFactory.bindLoadingView(emptyView);
	}
    
    private void resetData() {
        dataWrapper.reset();
    }

    /**
     * An unknown total counts as more pages, so the footer stays while the first load is
     * outstanding.
     */
    protected final boolean hasMorePages() {
        if (dataWrapper == null)
            return false;
    	int curIndex = dataWrapper.getLoadedCount();
    	int totalCount = dataWrapper.getTotalCount();
    	if (-1 != totalCount) {
    		if (curIndex == totalCount)
    			return false;
    	}
        return true;
    }

    /**
     * The footer is removed once nothing is left to load; otherwise it is rebound with the loaded
     * count, the total and the loading flag.
     */
    private void updateFooter() {
    	boolean hasMorePages = hasMorePages();
    	if (footerAttached && !hasMorePages) {
    		listView.removeFooterView(footerView);
    		footerAttached = false;
    	}
        if (footerAttached && hasMorePages) {
        	int curIndex = dataWrapper.getLoadedCount();
        	int totalCount = dataWrapper.getTotalCount();
        	viewFactory.bindFooterView(footerView, curIndex, totalCount, loadingMore);
        }
    }
    
    /**
     * With a header present, isEmpty always returns false, so the ListView does not swap to the
     * empty view and hide the header.
     */
    private ArrayAdapter<V> createAdapter() {
		if (adapter != null)
    		return adapter;
		if (headerView != null)
			adapter = new PageAdapter(context, 0, 0){

				@Override
				public boolean isEmpty() {
					return false;
				}
				
			};
		else
			adapter = new PageAdapter(context, 0, 0);
		return adapter;
	}

    class PageAdapter extends ArrayAdapter<V> {

		public PageAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		/**
		 * Counts only loaded items (at least 0), not the total, so rows appear page by page as
		 * pages are stored.
		 */
		@Override
		public int getCount() {
			int i = 0;
			
			do {
				if (dataWrapper == null)
					break;
				int j = dataWrapper.getLoadedCount();
				if (j <= 0)
					break;
				i = j;
			} while (false);
			return i;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View workingView = null;
			ItemViewHolder holder = null;
			CheckableRow row = null;
			boolean bEmpty = true;

			// A new item view is wrapped in a CheckableRow so that ListView choice mode can check
			// it. A recycled row gets its item view back as child 0 and its holder from that
			// view's tag.
			if (convertView == null) {
				LayoutInflater l = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				workingView = viewFactory.createItemView(l);
				workingView.setFocusable(false);
				holder = viewFactory.createViewHolder(workingView);
				holder.setChecked(false);
				workingView.setTag(holder);
				
				row = new CheckableRow(listView.getContext());
				row.setFocusable(false);
				row.addView(workingView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				row = (CheckableRow) convertView;
				workingView = row.getChildAt(0);
				holder = (ItemViewHolder) workingView.getTag();
			}

			// The holder's checked flag is reset and set to true only once data is bound; onClick
			// ignores rows that are not checked.
			holder.setPosition(position);
			holder.setChecked(false);
			
			workingView.setVisibility(View.VISIBLE);
			// Recycled rows lose any earlier click listener, so a row showing a pending item does
			// not respond to clicks.
			workingView.setOnClickListener(null);
			workingView.setClickable(false);
			
			while(true) {
				// position is based on the whole list
				int pageIndex = dataWrapper.toPageIndex(position);
				if (pageIndex < 0)
					break;
				
				ListDataWrapper.Slot<K> slot = dataWrapper.getSlot(pageIndex);
				// A missing slot is marked PENDING before the load is requested, so other rows of
				// the same page show pending without sending new requests.
				if (slot == null) {
					dataWrapper.requestPage(pageIndex);
					viewFactory.loadPage(pageIndex);
					viewFactory.bindPendingItem(holder);
					bEmpty = true;
					break;
				}
				
				if (ListDataWrapper.SlotState.PENDING == slot.state) {
					viewFactory.bindPendingItem(holder);
					bEmpty = true;
					break;
				}
				
				// An invalidated page is reloaded once, and its slot is set to PENDING so that
				// neighbouring rows do not reload it.
				if (ListDataWrapper.SlotState.INVALID_PENDING == slot.state) {
					viewFactory.loadPage(pageIndex);
					viewFactory.bindPendingItem(holder);
					
					slot.state = ListDataWrapper.SlotState.PENDING;
					bEmpty = true;
					break;
				}
				
				// A null item (for example offset 7 on a 5-item page) hides the row and logs the
				// position.
				if (ListDataWrapper.SlotState.VALID == slot.state) {
					boolean done = false;
					int posInPage = dataWrapper.toPageOffset(position);
					V data = dataWrapper.getItem(slot.value, posInPage);
					if (data != null)
						done = true;
					if (done) {
						V obj = data;
						holder.setChecked(true);
						viewFactory.bindItem(holder, obj);
						if (itemsCanFocus)
							workingView.setOnClickListener(PageController.this);
						bEmpty = false;
						break;
					}
					
					workingView.setVisibility(View.GONE);
					viewFactory.bindPendingItem(holder);
					
					Log.d(TAG, "getView-sever no full page " + position);
					bEmpty = true;
					break;
				}
				break;
			}
			
			// The callback is told a row is checked only when it shows data and choice mode is on.
			if ((null != selectionCallback) && (workingView instanceof Checkable)) {
				boolean chkFlag = (bEmpty || !choiceEnabled) ? false : true;
				selectionCallback.onItemChecked(workingView, chkFlag);
			}

			return row;
		}
	}
    
    /**
     * Order matters: initialize resets the total to -1, so showEmptyView then shows the loading
     * state before the footer and adapter are refreshed.
     */
    public void refresh() {
    	this.initialize();
    	this.showEmptyView();
    	this.updateFooter();
    	this.notifyDataChanged();
    }
    
	@Override
	public void onPageRequested(int pageIndex) {
		if (dataWrapper == null || listView == null) {
			return;
		}
		dataWrapper.bindListView(pageIndex, listView);
	}

	public void setHeaderData(int headerId, Object paramObject) {
		if (headerView == null) {
			return;
		}
		this.headerFactory.bindHeaderView(headerView, headerId, paramObject);
	}

	@Override
	public void onLoadStateChanged(int size, boolean totalChanged) {
		ListView view = listView;
		if (view == null)
			return;
		
		if (adapter == null) {
			adapter = createAdapter();
	    	listView.setAdapter(adapter);
		} else
			notifyDataChanged();
	}

	/**
	 * Must be called before any other method. setHeaderFactory has to come before the first
	 * onLoadResult so the header is added before the adapter is set.
	 */
	public void init(Context paramContext, ListView paramListView,
			ViewHolderBinder<V> paramViewFactory,ListDataWrapper<K, V> paramPageController) {
		
		this.context = paramContext;
		this.listView = paramListView;
		this.viewFactory =paramViewFactory;
		this.dataWrapper = paramPageController;
		dataWrapper.setListener(this);

		this.attachHeader();
	}

	/**
	 * A change on page 0 triggers a full reload through refresh; changes on later pages only
	 * redraw the rows.
	 */
	public final void onItemsChanged(int[] positions) {
		
		if (dataWrapper.invalidateItems(positions))
			this.refresh();
		else
			this.notifyDataChanged();
	}

	/**
	 * Runs once. The empty view is wrapped in a full-size RelativeLayout, which starts GONE and is
	 * added to the list's parent (cast to ViewGroup). It is then set as the list's empty view, and
	 * the ListView shows it while the adapter reports empty.
	 */
	public final void createEmptyView() {
        
        if (emptyView == null) {
            LayoutInflater l = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            emptyView = viewFactory.createEmptyView(l);
            if (emptyView != null) {
                showEmptyView();
                RelativeLayout localRelativeLayout = new RelativeLayout(this.listView.getContext());
                localRelativeLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
                localRelativeLayout.setVisibility(View.GONE);
				ViewGroup.LayoutParams paramViewGroupLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
                emptyView.setLayoutParams(paramViewGroupLayoutParams);
                localRelativeLayout.addView(emptyView);
                ((ViewGroup) this.listView.getParent()).addView(localRelativeLayout);
                this.listView.setEmptyView(localRelativeLayout);
            }
        }
    }

    /**
     * The parameter named totalCount carries the page data. Header and footer are attached before
     * putPage, because putPage's listener call may set the adapter. setLoadingMore(false) comes
     * last so the footer is rebound with the new counts.
     */
    public final void onLoadResult(NdCallbackListener<?> paramNdCallbackListener,  
			int errorCode, K totalCount) {

    	if ((0 != errorCode) && (null != context)){
    		// Errors are reported only when a context exists; the data is still passed to putPage,
    		// which ignores null.
    		ErrorHelper.handleError(paramNdCallbackListener, context, errorCode);
    	}

    	this.attachHeader();
    	this.attachFooter();
    	
    	if (dataWrapper != null)
    		dataWrapper.putPage(errorCode, totalCount);
    	this.updateEmptyView(errorCode);
    	
    	this.setLoadingMore(false);
    }
    
    public void setHeaderFactory(ItemViewFactory paramItemViewFactory) {
    	this.headerFactory = paramItemViewFactory;
	}
    
	/**
	 * Copies its checked state to every Checkable child, so the checks ListView sets in choice
	 * mode reach the item view.
	 */
	final class CheckableRow extends RelativeLayout implements Checkable {

		private boolean checked = false;

		public CheckableRow(Context context) {
			super(context);
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public void setChecked(boolean flag) {
			// 同步所有可选中的子 view
			this.checked = flag;
			
			int count = getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = getChildAt(i);
				if (child instanceof Checkable) {
					((Checkable) child).setChecked(this.checked);
				}
			}
		}

		@Override
		public void toggle() {
			setChecked(!checked);
		}
	}
   
	public final boolean hasAdapter() {
		return (this.adapter != null);
	}
	
    /**
     * Choices are always cleared first. The method then returns early when the mode does not
     * change, unless choice mode is being enabled with a non-null callback. Disabling stores the
     * given callback as it is. With choice mode on, rows get no click listener and are not
     * focusable, so taps go to the ListView's single-choice handling.
     */
    public final void setChoiceMode(boolean enabled, ItemSelectionCallback<V> callback) {
    	
    	this.listView.clearChoices();
    	if (choiceEnabled != enabled) {
    		choiceEnabled = enabled;
    	} else if ((enabled) && (null != callback)) {
    		choiceEnabled = enabled;
    	} else
    		return;
    	
    	selectionCallback = callback;
    	if (!choiceEnabled) {
    		itemsCanFocus = true;
        	listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    	} else {
    		itemsCanFocus = false;
        	listView.setItemsCanFocus(false);
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	}
    	
    	// 状态变更后，同步Item的状态
    	notifyDataChanged();
    }

	public final void updateHeaderData(int paramInt, Object paramObject) {
        View view = this.headerView;
        if ((view != null) && (headerFactory != null))
        	headerFactory.bindHeaderView(view, paramInt, paramObject);
	}

	/**
	 * Order: scroll listener, reset (total back to -1), empty view (showing loading), then the
	 * request for page 0.
	 */
	public final void initialize() {

        setupScrollListener();
        resetData();
        createEmptyView();
        viewFactory.loadPage(0);
    }
		
	/**
	 * Checked positions are shifted by the header count to match wrapper positions. Rows whose
	 * item is not loaded are skipped. Returns true only if at least one item reached the callback.
	 */
	public final boolean collectSelection() {
		if (!choiceEnabled)
			return false;
		if (null == selectionCallback)
			return false;

		SparseBooleanArray boolArray = listView.getCheckedItemPositions();
		if (null == boolArray)
			return false;

		int count = boolArray.size();
		ArrayList<ItemSelectionCallback.ChoiceEntry<V>> choiceList = new ArrayList<ItemSelectionCallback.ChoiceEntry<V>>();
		for (int i = 0; i < count; ++i) {
			if (boolArray.valueAt(i)) {
				int position = boolArray.keyAt(i) - listView.getHeaderViewsCount();
				V data = dataWrapper.getItemAt(position);
				if (data != null) {
					ItemSelectionCallback.ChoiceEntry<V> entry = new ItemSelectionCallback.ChoiceEntry<V>();
					entry.position = position;
					entry.item = data;
					choiceList.add(entry);
				}
			}
		}

		if (choiceList.size() > 0) {
			ItemSelectionCallback.ChoiceEntry<V> finalArray[] = new ItemSelectionCallback.ChoiceEntry[choiceList.size()];
			finalArray = choiceList.toArray(finalArray);
			selectionCallback.onItemsSelected(finalArray);
			return true;
		}

		return false;
	}

	public final void notifyDataChanged() {
		if ((listView != null) && (adapter != null)) {
			adapter.notifyDataSetChanged();
		}
    }

	@Override
	public void onClick(View paramView) {
		ItemViewHolder holder = (ItemViewHolder)paramView.getTag();
		if (holder == null) {
			return;
		}

		boolean res = holder.isChecked();
		if (!res)
			return;
		
		V obj = dataWrapper.getItemAt(holder.getPosition());
		if (obj != null) {
			this.viewFactory.onItemClick(obj, holder);
		}
	}


}
