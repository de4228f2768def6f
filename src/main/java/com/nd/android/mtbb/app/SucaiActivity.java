/*
 * Shows a grid of material items by category in two tabs. The online tab lists items from a remote
 * list, each with a download button; the local tab lists rows stored through SucaiManager, which
 * can be selected and deleted. At creation a background thread requests the list, parses it into
 * netSucai and then, on the handler thread, calls showShipin for the current tag. Category and tab
 * buttons in onClick reset the selection and rebuild the grid adapter; localSucaiSet caches
 * database rows so refreshStatus can mark online items that already exist locally. Thumbnails load
 * through LoadNetSucaiTask, with loadingThumbs preventing duplicate fetches per item, and material
 * files download through DownloadTask, which records each finished item in the database.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.model.NetSucaiItem;
import com.nd.android.mtbb.model.NetSucaiSet;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.model.SucaiSet;
import com.nd.android.mtbb.net.AppPreferences;
import com.nd.android.mtbb.net.NDHttpClient;
import com.nd.android.mtbb.net.NetResult;
import com.nd.android.mtbb.net.NetWorkTool;
import com.nd.android.mtbb.net.SharePreferencesManager;
import com.nd.android.mtbb.sdk91.SDKManager;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Listens to the grid for item clicks, which select items on the local tab, and for scrolling,
 * which tracks the visible range on the online tab.
 */
public class SucaiActivity extends BaseActivity implements OnItemClickListener,
		OnScrollListener {

	/**
	 * Tab identifiers compared with equals against currentTab; the tab starts as online and
	 * setupUi's worker resets it to online again once the list request ends.
	 */
	private static final String ONLINE_TAB = "onlineTAB";
	private static final String NATIVE_TAB = "nativeTAB";

	private GridView gridView;
	/**
	 * Local items marked for deletion. The list is cleared whenever the category changes or a
	 * delete completes, and ImageAdapter reads it to show each cell's check mark.
	 */
	private List<Shipin> deleteSure = new ArrayList<Shipin>();
	private ImageAdapter imageAdapter;
	/**
	 * Parsed remote list. It stays null until the startup request succeeds, and until then
	 * getNetShipin returns empty lists, so the online grid is empty.
	 */
	private NetSucaiSet netSucai = null;

	/** 当前tab ,online or native */
	private String currentTab = ONLINE_TAB;
	/** 当前tag，素材分类标签 */
	private String currentTag = "shipin";

	/**
	 * Per-category cache of database rows, refreshed by showShipin. refreshStatus compares online
	 * items against it, and deletions remove rows from it so it matches the tables.
	 */
	private SucaiSet localSucaiSet = new SucaiSet();
	ProgressBar loadProgressBar;

	/**
	 * The eleven category buttons in a fixed order. focused holds one of them, and updateFocus
	 * highlights whichever slot is the same object.
	 */
	View[] buttons;
	View focused;
	private View deleteLayout;
	/**
	 * Online items shown by the current NetImageAdapter. The adapter keeps this same list object,
	 * so clearing and refilling it changes what the grid reads.
	 */
	List<NetSucaiItem> items = new ArrayList<NetSucaiItem>();
	/**
	 * Thumbnail fetches in flight, keyed by item. A concurrent map is used because
	 * LoadNetSucaiTask removes entries on its background thread while getView reads and adds
	 * entries on the UI thread.
	 */
	private final Map<NetSucaiItem, NetLoadedImage> loadingThumbs = new ConcurrentHashMap<NetSucaiItem, NetLoadedImage>();
	/**
	 * Last visible range reported by onScroll while on the online tab; downAllMaterial and
	 * showDownloadLayout both iterate over this range.
	 */
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags and the no-title feature are set before setContentView, because a
		// window feature must be requested before content is added.
		Window win = this.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.view_sucai);

		// An optional "category" extra chooses the starting tag; without it the grid opens on
		// "shipin".
		Intent it = getIntent();
		if (it != null) {
			String cate = it.getStringExtra("category");
			if (cate != null) {
				currentTag = cate;
			}
		}
		setupUi();
	}

	/**
	 * Clears the delete selection and hides its bar, then records the new focused button and tag
	 * and repaints the highlights; callers rebuild the grid afterwards with showShipin.
	 */
	private void changeTag(String tag, View v) {
		deleteSure.clear();
		deleteLayout.setVisibility(View.GONE);

		focused = v;
		currentTag = tag;
		updateFocus();
	}

	/**
	 * Single dispatcher for every button, chosen by view id. Pressing the category button that is
	 * already focused does nothing, which avoids reloading the same grid.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnShipin) {
			if (v != focused) {
				changeTag("shipin", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnJuese) {
			if (v != focused) {
				changeTag("juese", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnEgao) {
			if (v != focused) {
				changeTag("egao", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnWenben) {
			if (v != focused) {
				changeTag("wenben", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnXiangkuang) {
			if (v != focused) {
				changeTag("xiangkuang", v);
				// The frame button shows both frame categories at once. The tag stays
				// "xiangkuang", so later branches know to handle the pair.
				showShipin("lxiangkuang", "pxiangkuang");
			}
		} else if (v.getId() == R.id.btnSaihong) {
			if (v != focused) {
				changeTag("saihong", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnQipao) {
			if (v != focused) {
				changeTag("qipao", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnMeihua) {
			if (v != focused) {
				changeTag("meihua", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnZhuti) {
			if (v != focused) {
				changeTag("overlay", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnPintuBg) {
			if (v != focused) {
				changeTag("beijing", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnBiankuang) {
			if (v != focused) {
				changeTag("border", v);
				showShipin(currentTag);
			}
		} else if (v.getId() == R.id.btnDelete) {

			// Nothing happens without a selection. For frames the ids are split by each item's own
			// category so each table receives only its own ids; for example, selecting id 3 from
			// lxiangkuang and id 5 from pxiangkuang deletes [3] from one table and [5] from the
			// other.
			if (deleteSure.size() > 0) {
				if (currentTag.equals("xiangkuang")) {
					List<Integer> lids = new ArrayList<Integer>();
					List<Integer> pids = new ArrayList<Integer>();
					for (Shipin i : deleteSure) {
						if (i.category.equals("lxiangkuang")) {
							lids.add(i.id);
							localSucaiSet.remove(i.category, i);
						} else if (i.category.equals("pxiangkuang")) {
							pids.add(i.id);
							localSucaiSet.remove(i.category, i);
						}
					}
					SucaiManager.inst().deleteShipin("lxiangkuang", lids);
					SucaiManager.inst().deleteShipin("pxiangkuang", pids);
				} else {
					List<Integer> ids = new ArrayList<Integer>();
					for (Shipin i : deleteSure) {
						ids.add(i.id);
						localSucaiSet.remove(i.category, i);
					}
					// 如果是主题,删除主题表中的数据
					if (currentTag.equals("overlay")) {
						SucaiManager.inst().deleteShipin("zhuti", ids);
					} else {
						SucaiManager.inst().deleteShipin(currentTag, ids);
					}
				}
				// The adapter's list is trimmed in place, so the grid drops the removed cells
				// without querying the database again.
				imageAdapter.remove(deleteSure);
				deleteSure.clear();
				imageAdapter.notifyDataSetChanged();
				deleteLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnOnlineSucai) {
			// Rebuilds items from the remote set and the cached local rows instead of the
			// database, then shows the download-all control in place of delete.
			if (!currentTab.equals(ONLINE_TAB)) {
				currentTab = ONLINE_TAB;
				v.setBackgroundResource(R.drawable.btn_online_sucai_tab_selected);
				findViewById(R.id.btnLocalSucai).setBackgroundResource(
						R.drawable.btn_local_sucai_tab);

				items.clear();
				if (currentTag.equals("xiangkuang")) {
					items.addAll(refreshStatus(getNetShipin("pxiangkuang"),
							localSucaiSet.getValues("pxiangkuang")));
					items.addAll(refreshStatus(getNetShipin("lxiangkuang"),
							localSucaiSet.getValues("lxiangkuang")));

				} else {
					items.addAll(refreshStatus(getNetShipin(currentTag),
							localSucaiSet.getValues(currentTag)));
				}

				gridView.setAdapter(new NetImageAdapter(items));
				findViewById(R.id.btnDelete).setVisibility(View.GONE);
				findViewById(R.id.btnAllDown).setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);

			}
		} else if (v.getId() == R.id.btnLocalSucai) {
			if (!currentTab.equals(NATIVE_TAB)) {
				currentTab = NATIVE_TAB;
				findViewById(R.id.btnOnlineSucai).setBackgroundResource(
						R.drawable.btn_online_sucai_tab);
				v.setBackgroundResource(R.drawable.btn_local_sucai_tab_selected);

				if (currentTag.equals("xiangkuang")) {
					showShipin("pxiangkuang", "lxiangkuang");
				} else {
					showShipin(currentTag);
				}
				findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
				findViewById(R.id.btnAllDown).setVisibility(View.GONE);
			

				deleteLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btnDown) {
			System.out.println("Down click");
			// Reads an Integer position from the button's tag, looks up that entry in items and
			// downloads it into the grid child at the same index.
			int index = (Integer) v.getTag();
			NetSucaiItem net = items.get(index);

			View vv = gridView.getChildAt(index);
			downMatrailItem(vv, net);

		} else if (v.getId() == R.id.btnAllDown) {
			// Download-all proceeds only when checkNetWork returns 3. If the user is not logged
			// in, it starts the login flow first and resumes from the callback; otherwise it shows
			// the no-network toast.
			if (NetWorkTool.checkNetWork() == 3) {
				if (NdCommplatform.getInstance().isLogined()) {

					downAllMaterial();

				} else {
					SDKManager.getInstance().ndLogin(SucaiActivity.this,
							new OnLoginProcessListener() {
								@Override
								public void finishLoginProcess(int arg0) {
									// Result 0 counts as a successful login. The session id, uin
									// and nickname are copied into AppPreferences and persisted
									// through SharePreferencesManager before downloading; any
									// other code shows a failure toast.
									switch (arg0) {
									case 0:
										String sessionId = NdCommplatform
												.getInstance().getSessionId();
										String loginUin = NdCommplatform
												.getInstance().getLoginUin();
										String nickName = NdCommplatform
												.getInstance()
												.getLoginNickName();

										AppPreferences.SDK_LOGIN_NIKE_NAME = nickName;
										AppPreferences.SDK_SESSION_ID = sessionId;
										AppPreferences.SDK_LOGIN_UIN = loginUin;
										SharePreferencesManager
												.writeString("91nickName",
														nickName);
										SharePreferencesManager.writeString(
												"91sessionId", sessionId);
										SharePreferencesManager.writeString(
												"91loginUin", loginUin);
										System.out.println("Down click");
										downAllMaterial();

										break;

									default:
										Toast.makeText(SucaiActivity.this, "登录失败", 0).show();
										break;
									}
								}
							});
				}

			} else {
				Toast.makeText(this, R.string.noNetWork, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Swaps the cell's download button for its progress bar, then uses SucaiUtil.loadBitmap on the
	 * resource's asset path as an existence check. If nothing loads, a DownloadTask fetches the
	 * file into the source folder; otherwise the item is recorded as downloaded at once.
	 */
	private void downMatrailItem(View vv, NetSucaiItem net) {
		vv.findViewById(R.id.btnDown).setVisibility(View.GONE);
		vv.findViewById(R.id.progbarPercent).setVisibility(View.VISIBLE);

		Bitmap bm = SucaiUtil.loadBitmap(net.category, net.res,
				SucaiUtil.getAssertMaterialPath(net.category)
						+ FileManager.getFilename(net.res),
				SucaiActivity.this, getResources());
		if (bm == null) {
			new DownloadTask().execute(new DownloadItem(
					"http://sucai.example/MagicAppIntf/download?AppID=YOUR_APP_ID&FileName=" + net.res,
					Constants.MATERIAL_SOURCE_FOLDER + File.separator + net.res,
					vv, net));
		} else {
			// The bitmap only served to prove the resource exists, so it is recycled immediately.
			if (!bm.isRecycled()) {
				bm.recycle();
			}
			// Same bookkeeping as DownloadTask.onPostExecute: disable the button, hide the
			// progress bar and insert a row whose paths point into the thumbs and source folders.
			// Overlay items go to the "zhuti" table.
			net.hasDown = true;
			View d = vv.findViewById(R.id.btnDown);
			d.setEnabled(false);
			d.setVisibility(View.VISIBLE);
			vv.findViewById(R.id.progbarPercent)
					.setVisibility(View.GONE);

			String thumbs = Constants.MATERIAL_THUMBS_FOLDER + File.separator
					+ net.img;
			String source = Constants.MATERIAL_SOURCE_FOLDER + File.separator
					+ net.res;
			if (net.category.equals("overlay")) {
				SucaiManager.inst().insertShipinByTableName(
						"zhuti",
						new Shipin(net.name, thumbs, source, net.category));
			} else {
				SucaiManager.inst().insertShipinByTableName(
						net.category,
						new Shipin(net.name, thumbs, source, net.category));
			}
		}
	}

	/**
	 * Resolves both the folder and folder/name to canonical paths and accepts the name only if the
	 * resolved target still starts with the folder plus a separator. A name such as "../x"
	 * therefore returns false. A null name or an IOException during resolution also returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(folder + File.separator).getCanonicalPath();
			String target = new File(folder + File.separator + name)
					.getCanonicalPath();
			// Adding the trailing separator stops a sibling from matching; for example, base "a/b"
			// must not accept target "a/bc/x".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts a download for each item in the last visible range that is not yet downloaded.
	 * Position i is paired with child i - firstVisibleItem because getChildAt counts from the
	 * first visible cell; with firstVisibleItem 6 and four visible items, positions 6 to 9 map to
	 * children 0 to 3.
	 */
	private void downAllMaterial() {
		for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
			NetSucaiItem net = (NetSucaiItem) gridView.getItemAtPosition(i);
			if (!net.hasDown) {
				View vv = gridView.getChildAt(i - firstVisibleItem);
				downMatrailItem(vv, net);
			}
		}
	}

	/**
	 * Marks an online item as downloaded when any local row's source path ends with the item's
	 * res; for example, source ".../a.png" matches res "a.png". Each flag is reset first so a mark
	 * from an earlier pass does not persist, and the same list is returned, changed in place.
	 */
	private List<NetSucaiItem> refreshStatus(List<NetSucaiItem> net,
			List<Shipin> local) {
		for (NetSucaiItem n : net) {
			n.hasDown = false;
			for (Shipin s : local) {
				if (s.source.endsWith(n.res)) {
					n.hasDown = true;
					break;
				}
			}
		}
		return net;
	}

	/**
	 * Takes several categories so the composite "xiangkuang" tab can show "lxiangkuang" and
	 * "pxiangkuang" together. The online tab builds items from the network set. Both tabs
	 * read the database and refresh localSucaiSet, which the online tab uses to mark
	 * items as downloaded.
	 */
	private void showShipin(String... category) {
		if (currentTab.equals(ONLINE_TAB)) {
			items.clear();
			for (String s : category) {
				// Overlay rows live in the "zhuti" table. A null query result leaves the cached
				// rows for that category unchanged.
				List<Shipin> local = SucaiManager.inst().getShipinBayTableName(
						s.equals("overlay") ? "zhuti" : s);
				if (local != null) {
					localSucaiSet.setValues(s, local);
				}
				items.addAll(refreshStatus(getNetShipin(s),
						localSucaiSet.getValues(s)));
			}
			// A new adapter is set on every call, so the grid rebinds from the start of items.
			gridView.setAdapter(new NetImageAdapter(items));
		} else {
			// Concatenates the rows of each requested category. imageAdapter is replaced, so
			// onItemClick and deletion then operate on this new list.
			List<Shipin> shipins = new ArrayList<Shipin>();
			for (String para : category) {
				List<Shipin> temp = null;
				if (para.equals("overlay")) {
					temp = SucaiManager.inst().getShipinBayTableName("zhuti");
				} else {
					temp = SucaiManager.inst().getShipinBayTableName(para);
				}
				if (temp != null) {
					localSucaiSet.setValues(para, temp);
					shipins.addAll(temp);
				}
			}
			imageAdapter = new ImageAdapter(shipins);
			gridView.setAdapter(imageAdapter);
		}
	}

	/**
	 * Only the online tab reacts, and only when scrolling stops, so the bar is evaluated for the
	 * settled range.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!currentTab.equals(NATIVE_TAB)
				&& scrollState == SCROLL_STATE_IDLE) {
			showDownloadLayout();
		}
	}

	/**
	 * Shows deleteLayout as soon as one visible item is not downloaded, and hides it when every
	 * visible item is already downloaded.
	 */
	private void showDownloadLayout() {
		System.out.println("firstVisibleItem  == " + firstVisibleItem);
		System.out.println("visibleItemCount  == " + visibleItemCount);
		System.out.println("totalItemCount  == " + totalItemCount);
		for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
			NetSucaiItem net = (NetSucaiItem) gridView.getItemAtPosition(i);
			if (!net.hasDown) {
				deleteLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		deleteLayout.setVisibility(View.GONE);
	}

	/**
	 * Records the range only on the online tab, so scrolling on the local tab leaves the last
	 * online range in place.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!currentTab.equals(NATIVE_TAB)) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}
	}

	/**
	 * Collects the category buttons and picks the focused one from currentTag; an unrecognised tag
	 * leaves focused null, so no button is highlighted. It then wires the grid listeners and
	 * fetches the list on a plain thread whose UI work is posted through mHandler.
	 */
	private void setupUi() {
		buttons = new View[11];
		buttons[0] = (View) findViewById(R.id.btnShipin);
		buttons[1] = (View) findViewById(R.id.btnJuese);
		buttons[2] = (View) findViewById(R.id.btnEgao);
		buttons[3] = (View) findViewById(R.id.btnWenben);
		buttons[4] = (View) findViewById(R.id.btnXiangkuang);
		buttons[5] = (View) findViewById(R.id.btnSaihong);
		buttons[6] = (View) findViewById(R.id.btnQipao);
		buttons[7] = (View) findViewById(R.id.btnMeihua);
		buttons[8] = (View) findViewById(R.id.btnZhuti);
		buttons[9] = (View) findViewById(R.id.btnPintuBg);
		buttons[10] = (View) findViewById(R.id.btnBiankuang);

		if (currentTag.equals("shipin")) {
			focused = buttons[0];
		} else if (currentTag.equals("juese")) {
			focused = buttons[1];
		} else if (currentTag.equals("egao")) {
			focused = buttons[2];
		} else if (currentTag.equals("wenben")) {
			focused = buttons[3];
		} else if (currentTag.equals("xiangkuang")) {
			focused = buttons[4];
		} else if (currentTag.equals("saihong")) {
			focused = buttons[5];
		} else if (currentTag.equals("qipao")) {
			focused = buttons[6];
		} else if (currentTag.equals("meihua")) {
			focused = buttons[7];
		} else if (currentTag.equals("overlay")) {
			focused = buttons[8];
		} else if (currentTag.equals("beijing")) {
			focused = buttons[9];
		} else if (currentTag.equals("border")) {
			focused = buttons[10];
		}

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setClipToPadding(false);
		// imageAdapter is still null here, so the grid stays empty until showShipin sets an
		// adapter.
		gridView.setAdapter(imageAdapter);

		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		loadProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		deleteLayout = (View) findViewById(R.id.deleteSecondary);
		loadProgressBar.setVisibility(View.VISIBLE);

		// success starts true and is cleared when parsing throws. The finally block always hides
		// the progress bar and sets the online tab on the UI thread, and the grid is filled only
		// while success is still true.
		new Thread() {
			boolean success = true;

			public void run() {
				try {
					final NetResult re = NDHttpClient
							.postGetString("http://sucai.example/MagicAppIntf/listitems?AppID=YOUR_APP_ID",
									AppPreferences.packVerifyPara(), null);
					System.out.println(re.getDescription());
					// A 200 status is parsed into netSucai; any other status shows the server's
					// description as a toast.
					if (re.getStatus() == 200) {
						netSucai = new NetSucaiSet().toNetSucaiSet(re
								.getDescription());
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								success = false;
								Toast.makeText(SucaiActivity.this,
										re.getDescription(),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					success = false;
				} finally {
					mHandler.post(new Runnable() {
						public void run() {
							currentTab = ONLINE_TAB;
							loadProgressBar.setVisibility(View.GONE);
						}
					});
				}

				// Repaints the focus highlight and fills the grid, showing both frame categories
				// for the composite tag.
				if (success) {
					mHandler.post(new Runnable() {
						public void run() {
							updateFocus();
							if (currentTag.equals("xiangkuang")) {
								showShipin("lxiangkuang", "pxiangkuang");
							} else {
								showShipin(currentTag);
							}

						}
					});
				}
			};
		}.start();

	}

	/**
	 * Selection works only on the local tab. A tap toggles the item in deleteSure and its check
	 * mark, and the delete bar stays visible while at least one item is selected.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!currentTab.equals(ONLINE_TAB)) {
			Shipin obj = (Shipin) imageAdapter.getItem(position);
			if (deleteSure.contains(obj)) {
				deleteSure.remove(obj);
				view.findViewById(R.id.sure).setVisibility(View.GONE);
			} else {
				deleteSure.add(obj);
				view.findViewById(R.id.sure).setVisibility(View.VISIBLE);
			}
			if (deleteSure.size() > 0) {
				deleteLayout.setVisibility(View.VISIBLE);
			} else {
				deleteLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives the focused button the highlight drawable and makes every other button transparent.
	 */
	private void updateFocus() {
		for (int i = 0; i < buttons.length; i++) {
			if (focused == buttons[i]) {
				buttons[i]
						.setBackgroundResource(R.drawable.bg_bottom_button_focused);
			} else {
				buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
	}

	/**
	 * Maps a tag to its list in the parsed content; overlay maps to motif, and lxiangkuang and
	 * pxiangkuang map to the horizontal and vertical frame lists. Unknown tags, and any tag before
	 * netSucai is set, return a new empty list.
	 */
	private List<NetSucaiItem> getNetShipin(String category) {
		if (netSucai != null) {
			if (category.equals("shipin"))
				return netSucai.Content.shipin;
			else if (category.equals("beijing"))
				return netSucai.Content.background;
			else if (category.equals("border"))
				return netSucai.Content.border;
			else if (category.equals("egao"))
				return netSucai.Content.joke;
			else if (category.equals("juese"))
				return netSucai.Content.role;
			else if (category.equals("lxiangkuang"))
				return netSucai.Content.frame_hor;
			else if (category.equals("pxiangkuang"))
				return netSucai.Content.frame_ver;
			else if (category.equals("meihua"))
				return netSucai.Content.meihua;
			else if (category.equals("qipao"))
				return netSucai.Content.qipao;
			else if (category.equals("saihong"))
				return netSucai.Content.blush;
			else if (category.equals("wenben"))
				return netSucai.Content.textimg;
			else if (category.equals("overlay"))
				return netSucai.Content.motif;
		}
		return new ArrayList<NetSucaiItem>();
	}

	/**
	 * Backs the local tab with the list it is given, so remove and clearAll change the caller's
	 * list too.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<Shipin> photos = new ArrayList<Shipin>();

		public ImageAdapter(List<Shipin> shipins) {
			photos = shipins;
		}

		public void clearAll() {
			photos.clear();
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void remove(List<Shipin> re) {
			photos.removeAll(re);
		}

		/**
		 * Tries the bundled asset first, then the thumbnail path as a file, and falls back to a
		 * loading icon. The check mark mirrors deleteSure, so a recycled cell shows the state of
		 * its new item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			if (convertView == null) {
				v = getLayoutInflater().inflate(
						R.layout.item_picture_box_sure, null);
			} else {
				v = convertView;
			}
			ImageView img = (ImageView) v.findViewById(R.id.image);

			Shipin item = photos.get(position);

			Bitmap bm = SucaiUtil.loadBitmap(item.category, item.thumbnail,
					SucaiUtil.getAssertThumbsPath(item.category)
							+ FileManager.getFilename(item.thumbnail),
					SucaiActivity.this, getResources());
			if (bm != null) {
				img.setImageBitmap(bm);
			} else {
				File f = new File(item.thumbnail);
				if (f.exists()) {
					bm = BitmapFactory.decodeFile(f.getAbsolutePath());
					img.setImageBitmap(bm);
				} else {
					img.setImageResource(R.drawable.ic_loading);
				}
			}

			// keep the loading placeholder when no bitmap was found
			if (bm != null) {
				img.setImageBitmap(bm);
			}

			View sure = v.findViewById(R.id.sure);
			if (deleteSure.contains(item)) {
				sure.setVisibility(View.VISIBLE);
			} else {
				sure.setVisibility(View.GONE);
			}

			return v;
		}

	}

	/**
	 * Backs the online tab; a null list leaves the empty default. Every item id is 0.
	 */
	class NetImageAdapter extends BaseAdapter {

		private List<NetSucaiItem> photos = new ArrayList<NetSucaiItem>();

		public NetImageAdapter(List<NetSucaiItem> items) {
			if (items != null)
				photos = items;
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;

			if (convertView == null) {
				v = getLayoutInflater().inflate(
						R.layout.item_picture_box_down, null);
			} else {
				v = convertView;
			}
			ImageView img = (ImageView) v.findViewById(R.id.image);
			// Clearing the old bitmap and tagging the ImageView with its current item lets
			// NetLoadedImage ignore a late thumbnail once the cell has been rebound.
			img.setImageBitmap(null);
			NetSucaiItem item = photos.get(position);
			img.setTag(item);
			File f = new File(Constants.MATERIAL_THUMBS_FOLDER + File.separator
					+ item.img);
			// Thumbnail lookup order is the bundled asset, then a file in the thumbs folder, then
			// a network fetch.
			Bitmap bm = SucaiManager.getBitmapFromAssert(item.category,
					SucaiUtil.getAssertThumbsPath(item.category) + item.img);

			if (bm != null) {
				img.setImageBitmap(bm);
			} else if (f.exists()) {
				Bitmap bm1 = BitmapFactory.decodeFile(f.getAbsolutePath());
				img.setImageBitmap(bm1);
			} else {
				// If a fetch for this item is already running, only its target view is updated, so
				// scrolling back does not start a second request.
				NetLoadedImage pending = loadingThumbs.get(item);
				if (pending == null) {
					pending = new NetLoadedImage(img, item);
					loadingThumbs.put(item, pending);
					new LoadNetSucaiTask().execute(pending);
				} else {
					pending.img = img;
				}
			}
			View btn = v.findViewById(R.id.btnDown);
			final View view = v;
			// A new listener is attached on every bind, capturing this position and this cell, so
			// a recycled cell downloads the item it currently shows.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vv) {
					if (NetWorkTool.checkNetWork() == 3) {
						if (NdCommplatform.getInstance().isLogined()) {
							System.out.println("Down click");

							NetSucaiItem net = photos.get(position);

							downMatrailItem(view, net);
						} else {
							SDKManager.getInstance().ndLogin(
									SucaiActivity.this,
									new OnLoginProcessListener() {
										@Override
										public void finishLoginProcess(int arg0) {
											switch (arg0) {
											case 0:
												String sessionId = NdCommplatform
														.getInstance()
														.getSessionId();
												String loginUin = NdCommplatform
														.getInstance()
														.getLoginUin();
												String nickName = NdCommplatform
														.getInstance()
														.getLoginNickName();

												AppPreferences.SDK_LOGIN_NIKE_NAME = nickName;
												AppPreferences.SDK_SESSION_ID = sessionId;
												AppPreferences.SDK_LOGIN_UIN = loginUin;
												SharePreferencesManager
														.writeString(
																"91nickName",
																nickName);
												SharePreferencesManager
														.writeString(
																"91sessionId",
																sessionId);
												SharePreferencesManager
														.writeString(
																"91loginUin",
																loginUin);
												System.out
														.println("Down click");
												NetSucaiItem net = photos
														.get(position);

												downMatrailItem(view, net);
												break;

											default:
												Toast.makeText(
														SucaiActivity.this,
														"登录失败", 0).show();
												break;
											}
										}
									});
						}

					} else {
						Toast.makeText(SucaiActivity.this, R.string.noNetWork,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The download button is enabled only for items not yet downloaded.
			if (item.hasDown) {
				btn.setEnabled(false);
			} else {
				btn.setEnabled(true);
			}
			return v;
		}
	}

	/**
	 * Back finishes the activity and still passes the event to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pairs a pending thumbnail with the view it should fill. setImage draws only when the view's
	 * tag is still this item, so a cell rebound to another item keeps its own image.
	 */
	class NetLoadedImage {
		Bitmap bm = null;
		ImageView img;
		NetSucaiItem item;

		public NetLoadedImage(ImageView img, NetSucaiItem item) {
			this.img = img;
			this.item = item;
		}

		public void setBitmap(Bitmap bm) {
			this.bm = bm;
		}

		public void setImage() {
			if (img != null && bm != null && img.getTag() == item) {
				img.setImageBitmap(bm);
			}
		}

	}

	/**
	 * Fetches one thumbnail and writes it as PNG into the thumbs folder when the name resolves
	 * inside that folder, then hands the bitmap to the UI thread through publishProgress. The map
	 * entry is removed whether or not a bitmap came back, so a failed item is fetched again on its
	 * next bind.
	 */
	private class LoadNetSucaiTask extends
			AsyncTask<NetLoadedImage, NetLoadedImage, Void> {

		@Override
		protected Void doInBackground(NetLoadedImage... params) {
			if (params.length > 0) {
				NetLoadedImage load = params[0];
				NetSucaiItem item = load.item;
				Bitmap bm = NDHttpClient
						.getNetBitmap(
								"http://sucai.example/MagicAppIntf/loadThumbnail?AppID=YOUR_APP_ID&FileName="
										+ item.img,
								AppPreferences.packVerifyPara());
				if (bm != null) {
					if (isInsideFolder(Constants.MATERIAL_THUMBS_FOLDER,
							item.img)) {
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(
									Constants.MATERIAL_THUMBS_FOLDER
											+ File.separator + item.img);
							// PNG is lossless, so the quality argument of 100 has no effect on the
							// output.
							bm.compress(CompressFormat.PNG, 100, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					load.setBitmap(bm);
					publishProgress(load);
				}
				loadingThumbs.remove(item);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(NetLoadedImage... values) {
			values[0].setImage();
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Progress message: TYPE_MAX carries the total content length, and TYPE_ADD carries the number
	 * of bytes just written.
	 */
	private class DownInfo {
		public static final int TYPE_MAX = 1;
		public static final int TYPE_ADD = 2;
		int type;
		int lengh;

		public DownInfo(int type, int size) {
			this.type = type;
			this.lengh = size;
		}
	}

	/**
	 * One download request, holding the source URL, destination file path, the grid cell to update
	 * and the item whose hasDown flag records the outcome.
	 */
	private class DownloadItem {
		String downUrl;
		String saveUrl;
		View view;
		NetSucaiItem netItem;

		public DownloadItem(String downUrl, String saveUrl, View v, NetSucaiItem netItem) {
			this.downUrl = downUrl;
			this.saveUrl = saveUrl;
			this.view = v;
			this.netItem = netItem;
		}
	}

	/**
	 * Downloads one material file and reports progress to the cell's progress bar. The result item
	 * goes back to onPostExecute, which updates the cell according to hasDown.
	 */
	private class DownloadTask
			extends
			AsyncTask<DownloadItem, DownInfo, DownloadItem> {

		ProgressBar bar = null;

		@Override
		protected DownloadItem doInBackground(DownloadItem... params) {

			// The bar is looked up before any progress is published, because onProgressUpdate
			// writes to it.
			bar = (ProgressBar) params[0].view
					.findViewById(R.id.progbarPercent);

			// A res that would resolve outside the source folder is returned without downloading,
			// leaving hasDown false so onPostExecute re-enables the button.
			if (!isInsideFolder(Constants.MATERIAL_SOURCE_FOLDER,
					params[0].netItem.res)) {
				return params[0];
			}

			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream out = null;

			try {
				URL url = new URL(params[0].downUrl);
				connection = (HttpURLConnection) url.openConnection();
				// Uses a 5 second connect timeout and a POST carrying the Authorization header.
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization",
						Constants.BASE64_Authorization);
				connection.setRequestProperty("Connection", "Keep-Alive");
				// 获取文件大小
				int len = connection.getContentLength();

				publishProgress(new DownInfo(DownInfo.TYPE_MAX, len));

				is = connection.getInputStream();
				out = new FileOutputStream(params[0].saveUrl);

				byte[] buffer = new byte[1024];
				int length;
				// Each read of at most 1024 bytes is written and reported, so the bar advances by
				// the bytes actually written; a 3000-byte file read in full chunks gives steps of
				// 1024, 1024 and 952.
				while ((length = is.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					publishProgress(new DownInfo(DownInfo.TYPE_ADD, length));
				}
				out.flush();
			} catch (Exception e) {
				// a failed download is returned without being marked as downloaded
				return params[0];
			} finally {
				try {
					is.close();
					out.close();
					connection.disconnect();
				} catch (Exception e) {
					return params[0];
				}
			}
			// Reached only when the copy and every close succeeded, so only a complete file marks
			// the item as downloaded.
			params[0].netItem.hasDown = true;
			System.out.println("doInBackground");
			return params[0];
		}

		@Override
		protected void onPreExecute() {
			System.out.println("onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(DownInfo... values) {
			System.out.println("onProgressUpdate");
			for (DownInfo i : values) {
				if (i.type == DownInfo.TYPE_MAX) {
					bar.setMax(i.lengh);
				} else {
					bar.incrementProgressBy(i.lengh);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(DownloadItem result) {
			System.out.println("onPostExecute");
			// On success the cell's button is disabled and a row is inserted, as in
			// downMatrailItem's immediate path; otherwise the button is re-enabled so the user can
			// retry.
			if (result != null) {
				if (result.netItem.hasDown) {
					View v = result.view.findViewById(R.id.btnDown);
					v.setEnabled(false);
					v.setVisibility(View.VISIBLE);
					result.view.findViewById(R.id.progbarPercent)
							.setVisibility(View.GONE);

					String thumbs = Constants.MATERIAL_THUMBS_FOLDER
							+ File.separator + result.netItem.img;
					String source = Constants.MATERIAL_SOURCE_FOLDER
							+ File.separator + result.netItem.res;
					if (result.netItem.category.equals("overlay")) {
						SucaiManager.inst().insertShipinByTableName(
								"zhuti",
								new Shipin(result.netItem.name, thumbs, source,
										result.netItem.category));
					} else {
						SucaiManager.inst().insertShipinByTableName(
								result.netItem.category,
								new Shipin(result.netItem.name, thumbs, source,
										result.netItem.category));
					}
				} else {
					View v = result.view.findViewById(R.id.btnDown);
					v.setEnabled(true);
					v.setVisibility(View.VISIBLE);
					result.view.findViewById(R.id.progbarPercent)
							.setVisibility(View.GONE);
				}
			}

			super.onPostExecute(result);
		}
	}

}
