/*
 * Exposes the bean amount, type text and time of one recharge record kept in a mutable field. The
 * getters dereference it, so a record must be set first.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdReChargingRecord;

public class RechargeRecordData {
    protected NdReChargingRecord record;

    public double getAmount() {
        return record.getBeanAmount();
    }

    public void setRecord(NdReChargingRecord record_) {
        record = record_;
    }

    protected String getTitle() {
        return record.getType();
    }

    protected String getTime() {
        return record.getTime();
    }

}
