/*
 * Displays the time, type and amount of one recharge record, handed over in property bag 1002 by a
 * row tap in MoreRechargesView.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class RechargeRecordDetailView extends NdFrameInnerContent {
    protected TextView timeView;
    protected TextView typeView;
    protected TextView amountView;

    public RechargeRecordDetailView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(Res.LayoutIds.recharge_record_detail, null);
    }

    @Override
    protected void initFrame() {
        titleBarVisible = true;
        backButtonVisible = true;
        title = getContext().getString(Res.ResString.recharge_record_detail_title);
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = false;
        scrollable = true;
    }

    @Override
    protected void initViews(View view) {
        timeView = (TextView) view.findViewById(Res.IdRes.record_time);
        typeView = (TextView) view.findViewById(Res.IdRes.record_type);
        amountView = (TextView) view.findViewById(Res.IdRes.record_amount);
    }

    @Override
    protected void onShow(boolean isFromCache, int errorCode) {
        // The record is read only when isFromCache is true.
        if (!isFromCache)
            return;

        // 1002 is the id of the property bag that carries the selected record
        PropertyBag props = ActivityRouter.getPage(1002);
        if (props == null)
            return;

        // removeValue takes the record out of the bag, and removePage drops the bag once the
        // fields are filled; if either lookup yields null, the method returns early and the views
        // keep their earlier text.
        NdReChargingRecord record = (NdReChargingRecord) props.removeValue("record");
        if (record == null)
            return;

        // Always two decimals, for example 5 shows as 5.00 and 3.5 as 3.50.
        DecimalFormat df = new DecimalFormat("0.00");
        timeView.setText(record.getTime());
        typeView.setText(record.getType());
        amountView.setText(df.format(record.getBeanAmount()));

        ActivityRouter.removePage(1002);
    }
}
