/*
 * Concrete ListDataWrapper over NdPageList pages. It extends the raw type, so the Object overrides
 * cast to NdPageList<T> and delegate to typed helpers. The page index is the pagination's index
 * minus one, the total comes from getTotalCount, and items come from the page's list. A page
 * counts as empty only when its list is null, so a present but empty list is still stored.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdPageList;

import java.util.List;

public class PageSettings<T> extends ListDataWrapper {
	
	protected int readTotalCount(NdPageList<T> paramNdPageList) {
		return paramNdPageList == null ? -1 : paramNdPageList.getTotalCount();
	};

	public T getItem(NdPageList<T> paramNdPageList, int paramInt) {
		T result = null;
		
		if (paramNdPageList != null) {
			List<T> list_value = paramNdPageList.getList();
			if (list_value != null) {
				// Offsets past the list's end, such as 7 on a 5-item final page, return null, and
				// PageAdapter then hides that row.
				if (list_value.size() <= paramInt)
					return null;
				return list_value.get(paramInt);
			}
		}
		return result;
	};

	public PageSettings() {
		super();
	}
	
	public PageSettings(int pageSize) {
		super(pageSize);
	}

	@Override
	protected boolean isEmpty(Object page) {
		return this.hasNoItems((NdPageList<T>) page);
	}

	/**
	 * The pagination index is one-based: page 1 maps to slot 0.
	 */
	protected int getPageIndex4(NdPageList<T> paramNdPageList) {
		return paramNdPageList.getPagination().getPageIndex() - 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int getPageIndex2(Object paramKS) {
		return this.getPageIndex4((NdPageList<T>) paramKS);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int readTotalCount(Object paramKS) {
		return this.readTotalCount((NdPageList<T>) paramKS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(Object list, int position) {
		return this.getItem((NdPageList<T>) list, position);
	}

	protected boolean hasNoItems(NdPageList<T> paramNdPageList) {
		return paramNdPageList.getList() == null;
	}
}
