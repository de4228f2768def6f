/*
 * Shows recharge records for a chosen year and month, page by page, in a list driven by a
 * PageController. This view acts as the controller's binder: the controller calls loadPage to
 * fetch data and calls the create and bind methods to build rows, the empty view and the footer.
 * The title bar's right button opens a picker of the current month and the five before it.
 * Choosing one calls setYearMonth, which refreshes the controller only if the month changed.
 * Tapping a row puts the record in property bag 1002, which RechargeRecordDetailView reads, and
 * reshows page 1111.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdRechargeListItem;

import java.text.DecimalFormat;
import java.util.Vector;

public class MoreRechargesView extends NdFrameInnerContent implements
        ViewHolderBinder<NdReChargingRecord> {
    private static final String TAG = "NDMoreRechargesView";

    /**
     * Key under which each page request's callback is registered with addCallback.
     */
    private static final int PAGE_LOAD_TYPE = 1;

    class MonthPickerListener implements View.OnClickListener {
        private MonthPickerListener() {
        }

        @Override
        public void onClick(View v) {
            final int selectedYear = MoreRechargesView.this.getYear();
            final int selectedMonth = MoreRechargesView.this.getMonth();
            final int thisYear = InputValidator.getCurrentYear();
            final int thisMonth = InputValidator.getCurrentMonth();
            // Index to preselect in the dialog; it stays 0, the current month, when the shown year
            // and month (initially -1) are not among the six.
            int selection = 0;

            // offer the current month and the five months before it
            Vector<CharSequence> items = new Vector<CharSequence>();
            // Months are 0-based here, which is why the labels print month + 1; stepping back from
            // January (0) wraps to December (11) of the year before.
            int year = thisYear;
            int month = thisMonth;
            for (int i = 0; i < 6; i++) {
                CharSequence text = MoreRechargesView.this.getContext()
                        .getString(Res.ResString.year_month_item, year, month + 1);

                items.add(text);

                if (selectedYear == year && selectedMonth == month) {
                    selection = i;
                }

                month--;
                if (month < 0) {
                    year--;
                    month = 11;
                }
            }

            // Touching outside does not close this dialog; a choice or the cancel button closes
            // it.
            new AlertDialog.Builder(MoreRechargesView.this.getContext())
                    .setSingleChoiceItems(
                            items.toArray(new CharSequence[items.size()]),
                            selection, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Reverses the list built above, since item which lies which
                                    // months before the current one. Example: current month 1
                                    // (February) of year Y with which 3 gives -2, which wraps to
                                    // 10 (November) of Y-1 and matches the fourth label.
                                    int month = thisMonth - which;
                                    int year = thisYear;
                                    if (month < 0) {
                                        month += 12;
                                        year--;
                                    }

                                    MoreRechargesView.this.setYearMonth(year,
                                            month);
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(Res.ResString.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            }).show().setCanceledOnTouchOutside(false);
        }
    }

    public static void launch(Context context) {
        ActivityRouter.openControlCenter(context, 4, 1112, null);
    }

    private ListView listView;

    private PageController<NdPageList<NdReChargingRecord>, NdReChargingRecord> pageLoader = new PageController<NdPageList<NdReChargingRecord>, NdReChargingRecord>();
    private PageSettings<NdReChargingRecord> dataSource = new PageSettings<NdReChargingRecord>();

    protected DecimalFormat amountFormat = new DecimalFormat("0.00");

    /**
     * Both stay -1 until a month is chosen; loadPage sends -1 unchanged, and otherwise converts
     * the 0-based month to 1-based (month 0 goes out as 1).
     */
    protected int year = -1;
    protected int month = -1;

    public MoreRechargesView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        listView = (ListView) inflater.inflate(Res.LayoutIds.recharge_record_list, null, false);
        return listView;
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.ResString.recharge_records_title);
        rightButtonEnabled = true;
        rightButtonText = getContext().getString(Res.ResString.select_month);
        rightButtonListener = new MonthPickerListener();
        showBottomBar = false;
        scrollable = false;
    }

    /**
     * Setting the same year and month again does nothing, so picking the month already shown does
     * not reload the list.
     */
    public void setYearMonth(int year, int month) {
        if (year != this.year || month != this.month) {
            this.year = year;
            this.month = month;
            pageLoader.refresh();
        }
    }

    @Override
    protected void initViews(View view) {
    }

    @Override
    protected void onShow(boolean isFromCache, int errorCode) {
        // The controller is wired to this list and started only when isFromCache is true;
        // otherwise nothing is loaded here.
        if (!isFromCache)
            return;

        pageLoader.init(super.getContext(), listView, this, dataSource);
        pageLoader.initialize();
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return new NdRechargeListItem(getContext());
    }

    @Override
    public ItemViewHolder createViewHolder(View item) {
        return new RechargeRecordViewHolder((NdRechargeListItem) item,
                new RechargeRecordData());
    }

    @Override
    public void loadPage(int pageIndex) {
        // 设置回调
        NdCallbackListener<NdPageList<NdReChargingRecord>> respListener = new NdCallbackListener<NdPageList<NdReChargingRecord>>() {
            @Override
            public void callback(int retCode, NdPageList<NdReChargingRecord> data) {
                // Hands the listener itself, together with the result code and data, to the
                // controller.
                pageLoader.onLoadResult(this, retCode, data);
            }
        };

        addCallback(PAGE_LOAD_TYPE, respListener, true);

        // 分页信息
        NdPagination pagination = new NdPagination();
        // pageIndex + 1 is what is sent, so index 0 goes out as page 1; the page size comes from
        // the shared PageSettings.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(dataSource.getPageSize());

        // 加载数据
        AccountManager.getInstance().getRechargeRecords(pagination, year,
                month >= 0 ? month + 1 : month, getContext(), respListener);
    }

    @Override
    public void onItemClick(NdReChargingRecord item, ItemViewHolder holder) {
        // Bag 1002 carries the tapped record to RechargeRecordDetailView, which removes it after
        // reading.
        PropertyBag props = new PropertyBag(1002);
        props.putValue("record", item);
        ActivityRouter.reshowPage(1111, props);
    }

    /**
     * Clears the holder's content instead of binding a record to it.
     */
    @Override
    public void bindPendingItem(ItemViewHolder srcHolder) {
        ((RechargeRecordViewHolder) srcHolder).clear();
    }

    @Override
    public void bindItem(ItemViewHolder holder, NdReChargingRecord item) {
        RechargeRecordViewHolder rrvh = (RechargeRecordViewHolder) holder;

        // Background colour alternates by row position parity, so neighbouring rows differ.
        if (rrvh.getPosition() % 2 == 0) {
            rrvh.itemView.setBackgroundColor(getContext().getResources()
                    .getColor(Res.ColorRes.row_even));
        } else {
            rrvh.itemView.setBackgroundColor(getContext().getResources()
                    .getColor(Res.ColorRes.row_odd));
        }

        rrvh.bind(item);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(Res.LayoutIds.list_blank, null);
    }

    @Override
    public void bindEmptyView(View emptyView, int loadCount) {
        ((NdListBlankView) emptyView).setText(Res.ResString.no_recharge_records);
    }

    @Override
    public void bindLoadingView(View emptyView) {
        ((NdListBlankView) emptyView).setTextColorRes(Res.ColorRes.blank_text);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(Res.LayoutIds.list_footer, null);
    }

    @Override
    public void bindFooterView(View footerView, int step, int loadCount,
            boolean loading) {
        ((NdListViewFooter) footerView).setLoading(loading);
    }
}
