/*
 * Fills a recharge row from an NdReChargingRecord through a shared RechargeRecordData, showing a
 * label, the amount with a unit suffix, the record type and the time. clear puts the row back into
 * its placeholder state.
 */
package com.nd.commplatform.pay.ui;

import android.text.Html;

import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.NdRechargeListItem;

import java.text.DecimalFormat;

public class RechargeRecordViewHolder extends ItemViewHolder {
    public RechargeRecordData data;
    public NdRechargeListItem itemView;

    public RechargeRecordViewHolder(NdRechargeListItem itemView_, RechargeRecordData data_) {
        itemView = itemView_;
        data = data_;
    }

    public void clear() {
        data.setRecord(null);

        itemView.labelView.setText(Res.string.empty_item_title);
        itemView.amountView.setText("");
        itemView.timeView.setText("");
        itemView.typeView.setText("");
    }

    public void bind(NdReChargingRecord record) {
        data.setRecord(record);

        DecimalFormat df = new DecimalFormat("0.00");

        itemView.labelView.setText(itemView.getContext().getString(Res.string.recharge_record_label));
        // The amount is formatted to two decimals and the unit string is appended directly; for
        // example, 3 becomes "3.00" followed by the unit text.
        itemView.amountView.setText(df.format(data.getAmount())
                + itemView.getContext().getString(Res.string.recharge_amount_unit));

        itemView.typeView.setText(data.getTitle());

        // Date and time are shown on separate lines
        String time = data.getTime();
        // Every space is replaced, so a time containing two spaces spans three lines.
        time = time.replace(" ", "<br/>");
        itemView.timeView.setText(Html.fromHtml(time));
    }

}
