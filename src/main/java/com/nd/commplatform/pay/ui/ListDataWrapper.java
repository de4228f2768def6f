/*
 * Caches pages of list data in a SparseArray keyed by zero-based page index, each page held in a
 * Slot. A slot moves from PENDING (requested) to VALID (stored), or is removed. putPage stores a
 * loaded page, resets everything when the reported total changes, and tells the PageListener the
 * loaded item count. getItemAt maps a global position to a page and an offset and asks the
 * subclass for the item. loadedPages counts VALID slots; multiplied by pageSize and capped at
 * totalCount, it gives the loaded item count, so loaded pages are treated as a prefix starting at
 * page 0.
 */
package com.nd.commplatform.pay.ui;

import android.util.SparseArray;
import android.widget.ListView;

public abstract class ListDataWrapper<K, V> {

	public static final int NO_POSITION = -1;
	
	private static final String TAG = "NdListDataWrapper<K, V>";
	
	private static final int DEFAULT_PAGE_SIZE = 10;
	private static final int MAX_CACHED_PAGES = 10;

	private static final int PREFETCH_PAGES = 2;

	private PageListener listener;

	private SparseArray<Slot<K>> slots;
	
	/**
	 * The number of items on one page.
	 */
	private int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * The total number of items, -1 while unknown.
	 */
	private int totalCount = -1;
	/**
	 * The number of valid pages loaded in cache.
	 */
	private int loadedPages = 0;
	
	
	/**
	 * value stays null while the slot is PENDING; getItemAt reads it only in VALID slots.
	 */
	public static class Slot<K> {
		
		public K value;
		public SlotState state = SlotState.INVALID;
	}
	
	/**
	 * Only PENDING, VALID and INVALID_PENDING are stored in slots by this code; INVALID means the
	 * slot is removed.
	 */
	static enum SlotState {
		INVALID, PENDING, VALID, INVALID_PENDING, INVALID_OPTIMIZE;
		
		public static SlotState fromName(String value) {
			return valueOf(SlotState.class, value);
		}
		
		public static SlotState[] copyValues() {
			return values().clone();
		}
	}
    
	/**
	 * With pageSize 10, position 25 maps to page 2, and any negative position maps to -1.
	 */
	public final int toPageIndex(int listPosition) {
		return (listPosition < 0) ? -1 : listPosition/pageSize;
	}

	/**
	 * The argument is a list position: 25 with pageSize 10 gives offset 5.
	 */
	public final int toPageOffset(int page) {
		return (page < 0) ? -1 : page%pageSize;
	}
    
    private Slot<K> createSlot(int pageIndex, SlotState state, K value) {
    	Slot<K> slot = new Slot<K>();
    	slot.state = state;
    	slot.value = value;
    	slots.put(pageIndex, slot);
    	
    	return slot;
    }
    
    /**
     * INVALID_PENDING keeps the slot but drops its data; INVALID removes the slot. Returns true,
     * after decrementing loadedPages, only when the old slot was VALID. A missing slot returns
     * false.
     */
    private boolean updateSlotState(int pageIndex, SlotState state) {
    	
    	Slot<K> slot = slots.get(pageIndex);
    	if (slot == null)
    		return false;
        
    	SlotState oldState_ = slot.state;
        if (state == SlotState.INVALID_PENDING) {
            slot.value = null;
            slot.state = state;
        } else if (state == SlotState.INVALID) {
        	slots.remove(pageIndex);
        }
        
        if ((oldState_ == SlotState.VALID) && (loadedPages > 0)) {
			--loadedPages;
			return true;
		}
        return false;
    }
    

    
    /**
     * Replaces any slot at that page while keeping loadedPages equal to the number of VALID slots.
     * Returns true once more than MAX_CACHED_PAGES (10) pages are VALID.
     */
    private boolean storeSlot(int page, SlotState state, K data) {
    	
    	boolean needClear = false;
    	Slot<K> oldSlot = slots.get(page);
    	if ((oldSlot != null) && (oldSlot.state == SlotState.VALID) && (loadedPages > 0))
    		--loadedPages;
    	Slot<K> slot = createSlot(page, state, data);
    	
        if (SlotState.VALID == slot.state) 
        	++loadedPages;

		if (loadedPages > MAX_CACHED_PAGES)
			needClear = true;
        
        return needClear;
    }
    
    /*
     * returns the total item count, or -1 if the page was not stored
     */
	public final int putPage(int pageIndex, K data) {
		
		boolean loadDone = false;
		int newTotal = -1;	// result param for return
		
		// The loop runs once; each break leaves newTotal at -1, which means the page was not
		// stored.
		while (true) {
			if (null == data)
				break;
			
			int page = this.getPageIndex2(data);
			if (page < 0)
				break;
			
			// When the pageIndex argument is not 0 and the page has no items, the page's slot is
			// dropped and nothing is stored. When it is 0, the page is stored even if empty.
			if ((0 != pageIndex) && isEmpty(data)) {
				this.updateSlotState(page, SlotState.INVALID);
				break;
			}

			int countValue = readTotalCount(data);
			// A negative reported total is stored as 0.
			if (countValue < 0)
				countValue = 0;
			
			boolean needClear = false;
			// A changed total clears all slots before storing, so every earlier page must be
			// reloaded. This includes the first page after a reset, where totalCount is -1.
			// loadDone then tells the listener that the total changed.
			if (countValue != totalCount) {
				this.reset();
				totalCount = countValue;
				
				loadDone = true;
				needClear = this.storeSlot(page, SlotState.VALID, data);
			} else
				needClear = this.storeSlot(page, SlotState.VALID, data);
			
			if (null != listener) {
				// needClear means more than MAX_CACHED_PAGES pages are VALID; the listener gets
				// the index of the page just stored.
				if (needClear) {
					
					listener.onPageRequested(page);
				}
				listener.onLoadStateChanged(this.getLoadedCount(), loadDone);
			}

			newTotal = totalCount;
			break;
		}
		
		return newTotal;
	}
    
	public abstract V getItem(K page, int position);
    
    /**
     * Returns to the unknown-total state, in which getLoadedCount is 0 and showEmptyView shows the
     * loading view.
     */
    public final void reset() {
    	slots.clear();
        totalCount = -1;
        loadedPages = 0;
    }
	
    /**
     * Replaces any slot at that index with an empty PENDING one, so later rows of the same page
     * wait instead of requesting it again.
     */
    public final void requestPage(int pageIndex) {
    	this.createSlot(pageIndex, SlotState.PENDING, null);
    }
    
    public final void bindListView(int paramInt, ListView listView) {
    }
    
	public final void setListener(PageListener paramPageListener) {
        this.listener = paramPageListener;
    }
    
    protected abstract boolean isEmpty(K page);
    
	/**
	 * Uses the smallest page among the changed positions. Page 0 resets everything and returns
	 * true, so the caller reloads from scratch. Otherwise the affected pages are invalidated and
	 * false is returned.
	 */
	public final boolean invalidateItems(int[] numbers) {
		boolean res = false;
		
		// For an empty array the value stays Integer.MAX_VALUE, so no page is invalidated and the
		// method returns false.
		int listPos = Integer.MAX_VALUE;
		for (int i = 0; i < numbers.length; ++i) {
			int pageIndex2 = toPageIndex(numbers[i]);
			if (listPos > pageIndex2)
				listPos = pageIndex2;
		}
		
		// 只要第一个page发生变化，那么全部后面的page都需要更新。
		// 列表重新启动加载。
		if (listPos == 0)
			reset();
		else {
			// Only pages below the rounded-up getLoadedCount()/pageSize are invalidated. For example,
			// 25 loaded items with pageSize 10 gives 3, so pages listPos..2.
			int loadedPageIndex = (getLoadedCount() + pageSize - 1)/pageSize;
			for (int i = listPos; i < loadedPageIndex; ++i)
				updateSlotState(i, SlotState.INVALID);
		}
		
		return (listPos == 0) ? true : res;
	}
	
	public final int getTotalCount() {
		return totalCount;
	}
    
    protected abstract int getPageIndex2(K data);
    
	public interface PageListener {
		
		void onPageRequested(int pageIndex);
		
		/*
		 * loaded count, whether the total count changed
		 */
		void onLoadStateChanged(int size, boolean flag);
	}
    
    /**
     * Returns null for a negative position or for a page whose slot is missing or not VALID.
     */
    public final V getItemAt(int gloablIndex) {
    	int pageIndex = this.toPageIndex(gloablIndex);
        if ((pageIndex < 0) || (this.toPageOffset(gloablIndex) < 0)) {
            return null;
        }
        
        Slot<K> currentSlot = this.slots.get(pageIndex);
        if ((currentSlot == null) || (currentSlot.state != SlotState.VALID)) {
            return null;
        }
        
        return getItem(currentSlot.value, toPageOffset(gloablIndex));
    }

	/**
	 * With loadedPages 3, pageSize 10 and totalCount 25 the result is 25. While the total is -1
	 * the cap gives -1, which is then raised to 0.
	 */
	public final int getLoadedCount() {

		int finalCount = loadedPages * pageSize;
        if (finalCount > totalCount)
            finalCount = totalCount;
    	if (finalCount < 0)
    		finalCount = 0;
    	return finalCount;
	}
	
	protected abstract int readTotalCount(K page);

    public final Slot<K> getSlot(int pageIndex) {
    	return this.slots.get(pageIndex);
    }
    
	/**
	 * Stays false while the total is unknown (-1), because the loaded count is then 0.
	 */
	public final boolean isFullyLoaded() {
		return getLoadedCount() == this.totalCount;
	}
	
	/**
	 * With 20 items loaded and pageSize 10 this returns page 2. After a short final page is loaded
	 * it returns NO_POSITION.
	 */
	public final int getNextPage() {
		return this.isFullyLoaded() ? NO_POSITION : this.getLoadedCount()/pageSize;
	}
	
	public ListDataWrapper() {
		super();
		this.slots = new SparseArray<Slot<K>>();
	}
	
	/**
	 * pageSizeValue must be positive, because toPageIndex and toPageOffset divide by it.
	 */
	public ListDataWrapper(int pageSizeValue) {
		super();
		this.slots = new SparseArray<Slot<K>>();
		this.pageSize = pageSizeValue;
	}

	/**
	 * After release, slots is null, so any later call that touches the cache throws
	 * NullPointerException.
	 */
	public void release() {
		this.slots.clear();
		this.slots = null;
	}

	public final int getPageSize() {
		return pageSize;
	}
}
