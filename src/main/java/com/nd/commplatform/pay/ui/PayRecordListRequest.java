/*
 * Fetches one page of payment records and delivers it as an NdPageList. requestPayRecords saves
 * the app id, page number and page size, which go out as string parameters in a command 105
 * packet, and the reply is matched to this request by id. On server code 0, parsePayRecords reads
 * TotalCount and splits the Data string into NdPayRecord entries. Every other outcome still
 * delivers a page list that carries only the requested page index and size: -2 for start or error
 * failures, -3 for empty or invalid replies, and the server's own error codes.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayRecordListRequest extends BaseRequest {
    private RequestHandler netTask;
    private int requestId;
    private HashMap<Integer, ResponseHolder> pendingRequests = new HashMap<Integer, ResponseHolder>();
    private EncryptedJsonPacket response;
    /**
     * The request inputs, kept for buildParams and for the pagination in every result.
     */
    private int appId;
    private int pageNo;
    private int pageSize;

    private void initListeners() {
        netTask = new RequestHandler();

        netTask.setFinishListener(new RequestHandler.OnFinishListener() {

            @Override
            public void onFinish(int requestId, int resultCode) {
                if (requestId == PayRecordListRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });

        netTask.setStartListener(new RequestHandler.OnStartListener() {

            @Override
            public void onStart(int requestId, int resultCode) {
                if (resultCode != 0 && requestId == PayRecordListRequest.this.requestId) {
                    // Failures get an empty page rather than null, so callers can still read the
                    // page they asked for.
                    deliverResult(response, -2, buildPageList());
                }
            }

        });

        netTask.setErrorListener(new RequestHandler.OnErrorListener() {

            @Override
            public void onError(int requestId, int resultCode, Exception ex) {
                if (requestId == PayRecordListRequest.this.requestId && resultCode != 0) {
                    deliverResult(response, -2, buildPageList());
                }
            }
        });
    }

    /**
     * Builds a new list on each call with only the pagination set; no records or total are filled
     * in here.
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
        // Read before cancelRequest removes it.
        ResponseHolder responseHolder = pendingRequests.get(requestId);
        cancelRequest();
        if (responseHolder.getData() == null || responseHolder.getData().length == 0) {
            deliverResult(response, -3, buildPageList());
            return;
        }

        response = new EncryptedJsonPacket(responseHolder.getData());
        if (!response.isValid()) {
            Logger.warn(logTag, "Invalid data!", context);
            deliverResult(response, -3, buildPageList());
            return;
        }

        int resultCode = response.getId();
        switch (resultCode) {
        case 0:
            Logger.info(logTag, "success request data!", context);
            parsePayRecords(resultCode);

            break;
        case 2:
            Logger.warn(logTag, "this error code is " + resultCode, context);
            // Code 2 clears the payment flag, and the caller still receives an empty page along
            // with the code.
            SessionState.paymentFlag = false;

            deliverResult(response, resultCode, buildPageList());
            break;
        default:
            Logger.warn(logTag, "this error code is " + resultCode, context);

            deliverResult(response, resultCode, buildPageList());
            break;
        }

    }

    private void cancelRequest() {
        try {
            RequestManager.getInstance().bindHandler(requestId,
                    null);
            pendingRequests.remove(requestId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parsePayRecords(int resultCode) {
        NdPageList pageList = buildPageList();
        String totalCountString = response.getJsonString("TotalCount");
        // A missing TotalCount gives 0; otherwise it is parsed as a decimal integer, so "37" gives
        // 37.
        pageList.setTotalCount(totalCountString == null ? 0 : Integer
                .valueOf(totalCountString));
        String listString = response.getJsonString("Data");

        List<NdPayRecord> recordList = new ArrayList<NdPayRecord>();
        // A null or blank Data field leaves the record list empty, while the total count still
        // comes from the reply.
        if (listString != null
                && !listString.trim().equals("".trim())) {
            // Records are separated by ';' and fields by ','; String.split drops trailing empty
            // strings, so "a;b;" yields two records.
            String[] parts = listString.split(";");
            for (String part : parts) {
                String[] detailedParts = part.split(",");
                if (detailedParts == null) {
                    continue;
                } else {
                    NdPayRecord record = new NdPayRecord();
                    // Field positions are fixed: 0 serial, 1 app name, 2 time, 3 product name, 4
                    // count, 5 amount. "S1,AppA,T1,Gold,2,6.5" sets serial S1, app AppA, time T1,
                    // product Gold, count 2 and amount 6.5. Each record needs at least six fields.
                    record.setSerial(detailedParts[0]);

                    record.setProductName(detailedParts[3]);

                    record.setTime(detailedParts[2]);

                    record.setCount(Integer.parseInt(detailedParts[4]));

                    record.setPay91Bean(Double.parseDouble(detailedParts[5]));

                    record.setAppName(detailedParts[1]);

                    recordList.add(record);
                }// end if
            }// end for
        }// end if
        pageList.setList(recordList);

        deliverResult(response, resultCode, pageList);
    }

    private int sendRequest() {
        final ResponseHolder responseHolder = new ResponseHolder();
        RequestManager requestManager = RequestManager.getInstance();

        requestId = requestManager.sendRequest(
                ResourceCache.getInstance().getString(
                        105,
                        NetConfig.payTestUrl), buildRequestBody(),
                responseHolder, null, netTask, context);
        pendingRequests.put(requestId, responseHolder);
        return requestId;
    }

    private byte[] buildRequestBody() {
        final RequestPacket requestPacket = new RequestPacket(
                (byte) 0,
                (short) 105, context);

        return requestPacket.pack(buildParams());

    }

    private HashMap<String, String> buildParams() {
        Logger.info("TAG", "Set request parameters!", context);

        final ParamMap<String, String> params = new ParamMap<String, String>();
        // All three ints are sent as decimal strings, so pageNo 1 and pageSize 20 become "1" and
        // "20".
        params.putParam("AppId", String.valueOf(appId));
        params.putParam("PageNo", String.valueOf(pageNo));
        params.putParam("PageSize", String.valueOf(pageSize));
        return params;
    }

    /**
     * Returns the id that the listeners compare against.
     */
    public int requestPayRecords(int appId, int pageNo, int pageSize,
                                 Context context, NdCallbackListener callback) {
        this.appId = appId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.context = context;
        this.callback = callback;
        initListeners();
        Logger.info(logTag, "begin request data!", context);
        return sendRequest();
    }

}
