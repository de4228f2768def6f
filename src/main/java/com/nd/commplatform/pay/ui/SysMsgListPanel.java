/*
 * Paged list of system messages that serves as its own row binder. loadPage asks AccountManager
 * for a page and converts each raw message into a SysMsgItem. During conversion, entries whose
 * overall position falls below readBoundary are forced to unread. Each row shows the app name, an
 * icon fetched by app id, the send time and the joined message text. Clicking a row marks the
 * message read and reports it.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdMessageListItem;

import java.util.ArrayList;
import java.util.List;

public class SysMsgListPanel extends PageListPanel<SysMsgItem> implements
		ViewHolderBinder<SysMsgItem> {
	/**
	 * Number of leading entries, counted across all pages, to force to unread; 0 means none.
	 */
	private int readBoundary;

	public SysMsgListPanel(Context context) {
		super(context);
		readBoundary = 0;
	}

	public void setReadBoundary(int boundary) {
		readBoundary = boundary;
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdMessageListItem root = (NdMessageListItem) inflater.inflate(
				ResourceIds.LayoutIds.messageListItem, null);
		return root;
	}

	@Override
	public ItemViewHolder createViewHolder(View root) {
		NdMessageListItem view = (NdMessageListItem) root;
		// Adapts an item to the row: the title is the app name, the description is the joined
		// message text, the extra is the send time, and the icon URL is the app id as text;
		// setName is ignored.
		ListEntryBase<SysMsgItem> entry = new ListEntryBase<SysMsgItem>() {
			@Override
			public CharSequence getDescription() {
				return getSubtitle();
			}

			@Override
			public String getTitle() {
				return item.getAppName2();
			}

			@Override
			public String getIconUrl() {
				return item.getAppIdText();
			}

			@Override
			public String getExtra() {
				return item.getSendTime();
			}

			@Override
			public String getIconCheckSum() {
				return item.getCheckSum2();
			}

			public String getSubtitle() {
				return item.getText();
			}

			@Override
			public void setIconCheckSum(String checksum) {
				item.setCheckSum2(checksum);
			}

			@Override
			public String getName() {
				return getTitle();
			}

			@Override
			public void setName(String name) {
			}

			@Override
			public boolean isSelectable() {
				// status true means read, as set by markRead, so only unread messages are
				// selectable.
				boolean isRead = item.isStatus();
				return !isRead;
			}
		};
		MessageItemHolder<SysMsgItem> itemHolder = new MessageItemHolder<SysMsgItem>(
				view, entry) {
			@Override
			protected void loadIcon(String iconUrl, String iconSum) {
				// The default icon stays in place until a fetch returns a bitmap; a null URL keeps
				// it without fetching.
				resetIcon();

				if (iconUrl != null) {
					// A missing checksum is sent as an empty string.
					if (iconSum == null)
						iconSum = "";
					AccountManager accountMgr = AccountManager.getInstance();
					iconListener = new NdCallbackListener() {
						public void onIconLoaded(int retCode, NdIcon icon) {
							if (icon == null)
								return;
							Bitmap bitmap = icon.getImg();
							if (bitmap != null) {
								// The returned checksum is written back into the wrapped info
								// through setCheckSum2, so later binds of this item pass it with
								// the request.
								data.setIconCheckSum(icon.getCheckSum());
								itemView.iconView.setImageBitmap(bitmap);
							}
						}

						@Override
						public void callback(int retCode, Object retObj) {
							onIconLoaded(retCode, (NdIcon) retObj);
						}
					};
					accountMgr.fetchIcon(iconUrl, iconSum,
							1, itemView.getContext(), iconListener);
				}
			}

			@Override
			protected void resetIcon() {
				itemView.iconView.setImageResource(ResourceIds.DrawableRes.defaultAppIcon);
			}
		};
		return itemHolder;
	}

	@Override
	public void bindEmptyView(View view, int itemCount) {
		NdListBlankView blank = (NdListBlankView) view;
		blank.setText(ResourceIds.ResString.emptyMessageList);
	}

	@Override
	public void bindLoadingView(View view) {
		NdListBlankView blank = (NdListBlankView) view;
		blank.setTextColorRes(ResourceIds.ColorRes.blankViewColor);
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		NdListBlankView root = (NdListBlankView) inflater.inflate(
				ResourceIds.LayoutIds.listBlankView, null);
		return root;
	}

	@Override
	public void loadPage(int page) {
		AccountManager manager = AccountManager.getInstance();
		NdCallbackListener listener = new NdCallbackListener() {
			public void onPageLoaded(int retCode,
					NdPageList<NdSysMsgInfo> retObj) {
				NdPageList<SysMsgItem> list = convertPage(retObj);
				pageController.onLoadResult(this, retCode, list);
			}

			@Override
			public void callback(int retCode, Object retObj) {
				onPageLoaded(retCode, (NdPageList) retObj);
			}
		};
		NdPagination pagination = new NdPagination();
		// The controller counts pages from 0, while NdPagination counts from 1, so page 0 requests
		// index 1.
		pagination.setPageIndex(page + 1);
		pagination.setPageSize(pageState.getPageSize());
		// The listener is registered with the hosting content when one has been set.
		if (content != null) {
			content.addCallback(listener);
		}
		manager.fetchMessages(pagination, super.getContext(), listener);
	}

	@Override
	public void onItemClick(SysMsgItem item, ItemViewHolder viewHolder) {
		// The message is marked read before it is reported, so the report sees status true.
		item.markRead();
		MessageReporter.report(item);
	}

	private NdPageList<SysMsgItem> convertPage(
			NdPageList<NdSysMsgInfo> rawPageList) {
		// A null raw page is passed on to onLoadResult as null.
		if (rawPageList == null)
			return null;

		// Converts back to a zero-based page index, clamped at 0, for the boundary check below.
		int page = rawPageList.getPagination().getPageIndex() - 1;
		if (page < 0)
			page = 0;

		NdPageList<SysMsgItem> list = new NdPageList<SysMsgItem>();
		list.setPagination(rawPageList.getPagination());
		list.setTotalCount(rawPageList.getTotalCount());

		// A null raw list yields a page that carries pagination and total count but no list.
		List<NdSysMsgInfo> rawList = rawPageList.getList();
		if (rawList != null) {
			ArrayList<SysMsgItem> itemList = new ArrayList<SysMsgItem>();
			int size = rawList.size();
			for (int i = 0; i < size; ++i) {
				NdSysMsgInfo info = rawList.get(i);
				// The item reads its status live from info, so changing info after creating the
				// item still takes effect.
				SysMsgItem item = new SysMsgItem(info, getContext());
				// messages before the boundary are shown as unread
				if (pageState.getPageSize() * page + i < readBoundary) {
					// With page size 10 and readBoundary 12, page 0 marks all ten entries, page 1
					// marks i = 0 and 1 (positions 10 and 11), and later pages mark none.
					info.setStatus(false);
				}
				itemList.add(item);
			}
			list.setList(itemList);
		}
		return list;
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		NdListViewFooter root = (NdListViewFooter) inflater.inflate(
				ResourceIds.LayoutIds.listFooter, null);
		return root;
	}

	@Override
	public void bindFooterView(View view, int itemCount, int currentPage,
			boolean loading) {
		NdListViewFooter footer = (NdListViewFooter) view;
		footer.setLoading(loading);
	}

	@Override
	public void bindItem(ItemViewHolder itemHolder, SysMsgItem item) {
		// The holder always comes from createViewHolder, which builds a MessageItemHolder.
		MessageItemHolder<SysMsgItem> holder = (MessageItemHolder<SysMsgItem>) itemHolder;
		holder.bind(item);
	}

	@Override
	public void bindPendingItem(ItemViewHolder itemHolder) {
		MessageItemHolder<SysMsgItem> holder = (MessageItemHolder<SysMsgItem>) itemHolder;
		holder.clear();
	}
}
