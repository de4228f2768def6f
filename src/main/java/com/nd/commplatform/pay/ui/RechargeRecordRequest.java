/*
 * Queries one page of recharge records for a month from the fp service and reports them as an
 * NdPageList. request stores the page number, page size, month, context and callback, builds the
 * handler and sends a packet with command 209. When the current id finishes, handleResponse takes
 * the holder, unbinds the handler, and on success hands off to parseRecords. parseRecords splits
 * the reply's Data text into NdReChargingRecord items. Every failure path, including -2 and -3,
 * still delivers a page list with the requested index and size but no records.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值记录列表查询
 */
public class RechargeRecordRequest extends BaseRequest {

    private int requestId;
    private int pageNo;
    private int pageSize;
    private String queryMonth;

    private RequestHandler handler;
    private HashMap<Integer, ResponseHolder> taskHolder = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket resultResponse;

    /**
     * Code 209 keys the URL lookup in sendRequest and is also the packet command.
     */
    private final short requestCode = 209;

    private void addRequestHandler() {
        handler = new RequestHandler();
        handler.setFinishListener(new RequestHandler.OnFinishListener() {
            @Override
            public void onFinish(int requestId, int requestType) {
                if (requestId == RechargeRecordRequest.this.requestId) {
                    handleResponse(requestId);
                }

            }
        });

        handler.setStartListener(new RequestHandler.OnStartListener() {
            @Override
            public void onStart(int requestId, int requestType) {
                if (requestType != 0
                        && requestId == RechargeRecordRequest.this.requestId) {
                    // Even on failure the callback gets a page list, so it can tell which page
                    // failed.
                    deliverResult(resultResponse,
                                  -2, buildPageList());
                }
            }
        });
        handler.setErrorListener(new RequestHandler.OnErrorListener() {
            @Override
            public void onError(int requestId, int requestType, Exception e) {
                if (requestId == RechargeRecordRequest.this.requestId
                        && requestType != 0) {
                    deliverResult(resultResponse,
                                  -2, buildPageList());
                }
            }
        });
    }

    /**
     * Builds a new list on every call, with only the requested page index and size set; the total
     * count and records stay unset.
     */
    private NdPageList buildPageList() {
        NdPageList pageList = new NdPageList();
        NdPagination pagination = new NdPagination();
        pagination.setPageIndex(pageNo);
        pagination.setPageSize(pageSize);
        pageList.setPagination(pagination);
        return pageList;
    }

    private void handleResponse(int requestId) {
        // Fetched first, since releaseRequest removes the holder from taskHolder.
        ResponseHolder holder = taskHolder.get(requestId);
        releaseRequest();

        if (null == holder.getData() || 0 == holder.getData().length) {

            deliverResult(resultResponse, -3,
                          buildPageList());
            return;
        }

        resultResponse = new EncryptedJsonPacket(holder.getData());
        if (!resultResponse.isValid()) {
            Logger.error(logTag, "Invalid data!", context);
            deliverResult(resultResponse, -3,
                          buildPageList());
            return;
        }

        int errorCode = resultResponse.getId();
        switch (errorCode) {
        case 0:
            Logger.debug(logTag, "success request data!", context);
            parseRecords(errorCode);
            break;
        case 2:
            Logger.error(logTag, "this error code is " + errorCode, context);
            // Code 2 also clears the shared SessionState.paymentFlag.
            SessionState.paymentFlag = false;
            deliverResult(resultResponse, errorCode, buildPageList());
            break;
        default:
            Logger.error(logTag, "this error code is " + errorCode, context);
            deliverResult(resultResponse, errorCode, buildPageList());
            break;
        }
    }

    private void releaseRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId, null);
            taskHolder.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseRecords(int errorCode) {
        NdPageList pageList = buildPageList();
        String totalCount = resultResponse.getJsonString("TotalCount");
        // A missing TotalCount becomes 0; a non-numeric value throws NumberFormatException.
        pageList.setTotalCount(totalCount == null ? 0 : Integer
                               .parseInt(totalCount));

        // records are separated by ';', fields by ','
        String data = resultResponse.getJsonString("Data");
        List<NdReChargingRecord> list = new ArrayList<NdReChargingRecord>();
        if (data != null && !data.trim().equals("".trim())) {
            // For example, "t1,s1,a,10.5;t2,s2,b,3" gives two records with amounts 10.5 and 3.0.
            // String.split drops trailing empty pieces, so a trailing ';' adds no empty record.
            String[] splitList = data.split(";");
            for (int i = 0, len = splitList.length; i < len; i++) {
                NdReChargingRecord record = new NdReChargingRecord();
                String[] item = splitList[i].split(",");
                // The fields are positional: time, serial, type, amount. A record with fewer than
                // four fields throws ArrayIndexOutOfBoundsException, and a non-numeric amount
                // throws NumberFormatException.
                record.setTime(item[0]);
                record.setSerial(item[1]);
                record.setType(item[2]);
                record.setBeanAmount(Double.parseDouble(item[3]));
                list.add(record);
            }
        }
        pageList.setList(list);
        deliverResult(resultResponse, errorCode, pageList);
    }

    private int sendRequest() {
        ResponseHolder holder = new ResponseHolder();
        requestId = RequestManager.getInstance().sendRequest(
                        ResourceCache.getInstance().getString(requestCode,
                                NetConfig.fpUrl), buildPacket(), holder, null, handler, context);
        /* save new holder */
        taskHolder.put(requestId, holder);

        return requestId;
    }

    private byte[] buildPacket() {
        return new RequestPacket((byte) 0,
                                 requestCode, context).pack(buildParams());
    }

    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);

        ParamMap<String, String> paras = new ParamMap<String, String>();
        // Page number and size are sent as decimal strings; for example, page 2 of size 20 sends
        // "2" and "20".
        paras.putParam("PageNo", String.valueOf(pageNo));
        paras.putParam("PageSize", String.valueOf(pageSize));
        // The month string is passed exactly as the caller gave it.
        paras.putParam("QueryMonth", queryMonth);

        return paras;
    }

    /***
     * 开始请求数据
     */
    public int request(int pageNo, int pageSize, String queryMonth,
                       Context context, NdCallbackListener callback) {
        // These values are read again by buildPageList when results arrive, so they must stay set
        // until the callback fires.
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.queryMonth = queryMonth;
        this.context = context;
        this.callback = callback;
        addRequestHandler();

        Logger.debug(logTag, "begin request data!", context);

        return sendRequest();
    }
}
