package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdPayRecordListItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The consumption-record list pages through PageController against a loopback pay server. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordListTest {
	private static final int RECORDS = 25;

	private HttpServer server;
	private Application context;
	/** PageNo of each request the server answered. */
	private final List<Integer> pagesAsked = new ArrayList<Integer>();
	private final String payTestUrl = NetConfig.payTestUrl;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(101);
		info.setAppKey("key101");
		NdCommplatform.getInstance().initial(0, info);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			try {
				JSONObject body = new JSONObject(new String(
						Arrays.copyOfRange(in, RequestPacket.HEADER_LENGTH, in.length), "utf-8"));
				int pageNo = body.getInt("PageNo");
				int pageSize = body.getInt("PageSize");
				synchronized (pagesAsked) {
					pagesAsked.add(pageNo);
				}
				StringBuilder data = new StringBuilder();
				for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, RECORDS); i++) {
					data.append(data.length() == 0 ? "" : ";")
							.append("S" + i + ",App,2014-02-11 10:30,Product " + i + ",1,2.5");
				}
				JSONObject reply = new JSONObject();
				reply.put("TotalCount", String.valueOf(RECORDS));
				reply.put("Data", data.toString());
				byte[] out = new RequestPacket((byte) 0, (short) 0, context).pack(reply.toString().getBytes("utf-8"));
				exchange.sendResponseHeaders(200, out.length);
				OutputStream stream = exchange.getResponseBody();
				stream.write(out);
				stream.close();
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
		});
		server.start();
		NetConfig.payTestUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/usercenter/CommonPay/Pay.aspx";
	}

	@After
	public void tearDown() {
		server.stop(0);
		NetConfig.payTestUrl = payTestUrl;
	}

	/** Runs the main looper until the list holds count rows. */
	private static void awaitRows(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 500 && (list.getAdapter() == null || rows(list) != count); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(count, rows(list));
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void recordsLoadPageByPageFromTheFooter() throws Exception {
		PayRecordList.openRecordList(context);
		Intent intent = shadowOf(context).getNextStartedActivity();
		ActivityController<SNSControlCenterActivity> host =
				Robolectric.buildActivity(SNSControlCenterActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		ListView list = find(host.get().getWindow().getDecorView(), ListView.class);

		awaitRows(list, 10);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(3, null, list);
		assertEquals("Product 3", ((NdPayRecordListItem) row.getChildAt(0)).nameView.getText().toString());

		NdListViewFooter footer = (NdListViewFooter) list.getAdapter().getView(10, null, list);
		footer.performClick();
		assertEquals(context.getString(ResourceIds.ResString.listFooterLoading), footer.getText().toString());
		awaitRows(list, 20);
		assertEquals(context.getString(ResourceIds.ResString.listFooterMore), footer.getText().toString());

		footer.performClick();
		awaitRows(list, 25);
		// All records are in: the footer is gone.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(Arrays.asList(1, 2, 3), pagesAsked);
		host.pause().stop().destroy();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
