/*
 * Exposes the title, time and amount of one pay record kept in a mutable field. Each getter
 * dereferences the record, so a record must be set first.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdPayRecord;

public class PayRecordData {
    protected NdPayRecord record;

    public double getAmount() {
        return record.getPay91Bean();
    }

    public void setRecord(NdPayRecord record_) {
        record = record_;
    }

    protected String getTitle() {
        return record.getProductName();
    }

    protected String getTime() {
        return record.getTime();
    }

}
