/*
 * Fills a pay-record row from an NdPayRecord through a shared PayRecordData, showing a label, the
 * formatted amount, the product name and the time. clear puts the row back into its placeholder
 * state.
 */
package com.nd.commplatform.pay.ui;

import android.text.Html;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.widget.NdPayRecordListItem;

import java.text.DecimalFormat;

public class PayRecordViewHolder extends ItemViewHolder {
    public PayRecordData data;
    public NdPayRecordListItem itemView;

    public PayRecordViewHolder(NdPayRecordListItem itemView_, PayRecordData data_) {
        itemView = itemView_;
        data = data_;
    }

    public void clear() {
        // Dropping the record means the getters in data can't be used until the next bind.
        data.setRecord(null);

        itemView.labelView.setText(Res.string.empty_item_title);
        itemView.amountView.setText("");
        itemView.timeView.setText("");
        itemView.nameView.setText("");
    }

    public void bind(NdPayRecord record) {
        data.setRecord(record);

        // The "0.00" pattern always gives two decimals and at least one integer digit, so 12.5
        // becomes "12.50" and 0.456 becomes "0.46".
        DecimalFormat df = new DecimalFormat("0.00");

        itemView.labelView.setText(itemView.getContext().getString(Res.string.pay_record_label));
        itemView.amountView.setText(itemView.getContext().getString(Res.string.pay_record_amount_format,
                df.format(data.getAmount())));

        itemView.nameView.setText(data.getTitle());

        // Date and time are shown on separate lines
        String time = data.getTime();
        // Every space becomes a line break, so a value of the form "d t" renders as d on one line
        // and t on the next.
        time = time.replace(" ", "<br/>");
        itemView.timeView.setText(Html.fromHtml(time));
    }

}
