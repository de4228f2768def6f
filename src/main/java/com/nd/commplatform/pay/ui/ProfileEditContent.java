/*
 * Edits the user's profile. When shown with refresh, it loads the user info and avatar. Sex, birth
 * date and area are picked through chained single-choice dialogs (year, then month, then day;
 * province, then city). A new avatar comes from the gallery or camera and is scaled, cropped to a
 * square and uploaded at once. The picked values live in fields that the dialogs write and
 * ProfileSaveListener reads, while both names are read straight from the edit boxes. Saving sends
 * an NdUserInfo and, on success, copies its non-null fields into the cached user info from
 * BalanceStore.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class ProfileEditContent extends NdFrameInnerContent {
	/**
	 * Keys passed to addCallback, one for each kind of server request this screen makes.
	 */
	private static final int ACTION_LOAD_ICON = 0x01;
	private static final int ACTION_LOAD_USER_INFO = 0x02;
	private static final int ACTION_UPLOAD_AVATAR = 0x03;
	private static final int ACTION_SAVE_PROFILE = 0x04;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 0x01;
	private static final int REQUEST_CROP = 0x02;
	private static final int REQUEST_GALLERY = 0x03;

	/**
	 * 0x076C is 1900, the oldest year offered in the year dialog.
	 */
	private static final int BASE_YEAR = 0x076C;
	/**
	 * 0xC8 is 200 pixels, the side length of a resized avatar. Picker intents ask for 200 * 3 / 5
	 * = 120 pixel output.
	 */
	public static final int MAX_AVATAR_SIZE = 0xC8;

	protected EditText trueNameEdit;
	protected EditText nickNameEdit;
	
	protected TextView sexText;
	protected TextView birthDateText;
	protected TextView areaText;
	/**
	 * A single handler shared by the avatar area, the sex, birth-date and area texts, and the
	 * avatar action sheet's items.
	 */
	protected ProfileClickHandler clickHandler;
	private TextView avatarHint;
	private TextView avatarChangeHint;
	private View avatarArea;
	protected ImageView avatarView;
	/**
	 * When non-null, onActivityResult decodes an image from this path if the result carried no
	 * bitmap, deletes that file, and hands the URI to the crop request.
	 */
	private Uri cameraOutputUri;
	/**
	 * Defaults used until applyUserInfo overwrites them with the loaded profile.
	 */
	private NdSex sex = NdSex.Male;
	private String bornYear = "1980";
	private String bornMonth = "1";
	private String bornDay = "1";
	/**
	 * Province and city hold area codes, not display names; CityTable.getName and getCode convert
	 * between the two.
	 */
	private String province = "110000";
	private String city = "110000";
	/**
	 * Bitmap waiting to be uploaded; uploadAvatar reads it and clears it only after a successful
	 * upload.
	 */
	private Bitmap pendingAvatar;

	public ProfileEditContent(Context context) {
		super(context);
	}

	/**
	 * Centre-crops a bitmap to a square whose side is its shorter edge. A square input comes back
	 * as the same instance, which lets onActivityResult decide by identity whether to recycle.
	 */
	private Bitmap cropToSquare(final Bitmap bitmap) {
		Bitmap result = bitmap;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		if (width != height) {
			// Example: for 300x200, cropSize is 200, cropX is 50 and cropY is 0. Shifting the
			// canvas left by 50 makes drawing at 0,0 fill the 200x200 result with the middle of
			// the source.
			int cropSize = width > height ? height : width;
			int cropX = (width - cropSize) / 2;
			int cropY = (height - cropSize) / 2;
			// RGB_565 has no alpha channel, so any transparency in the source is lost.
			result = Bitmap.createBitmap(cropSize, cropSize,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			canvas.translate(-cropX, -cropY);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		return result;
	}
	
	private String getSexLabel(final NdSex sex) {
		int id = -1;
		if (sex == NdSex.Male) {
			id = ResourceIds.ResString.sexMale;
		} else if (sex == NdSex.Female) {
			id = ResourceIds.ResString.sexFemale;
		}
		// Any sex other than Male or Female, such as NdSex.NULL, gives an empty label, and the sex
		// text is then left blank.
		return id < 0 ? "" : getContext().getString(id);
	}

	public static void openProfileEdit(final Context context) {
		ActivityRouter.route(context, 4, 1108, null);
	}

	/**
	 * Copies the profile into the picker fields first and then fills the views from them, so later
	 * dialogs preselect the loaded values.
	 */
	private void applyUserInfo(final NdUserInfo userInfo) {
		CityTable areaCsv = CityTable.getInstance(getContext());
		this.sex = userInfo.getSex();
		this.bornYear = userInfo.getBornYear();
		this.bornMonth = userInfo.getBornMonth();
		this.bornDay = userInfo.getBornDay();
		this.province = userInfo.getProvince();
		this.city = userInfo.getCity();

		this.trueNameEdit.setText(userInfo.getTrueName());
		this.nickNameEdit.setText(userInfo.getNickName());
		this.sexText.setText(getSexLabel(this.sex));
		// The date is shown only when year, month and day are all non-empty and none is "0". Month
		// and day are zero-padded, so "1985", "3", "7" shows as "1985-03-07".
		if (this.bornYear.length() != 0 && this.bornMonth.length() != 0
				&& this.bornDay.length() != 0
				&& !this.bornYear.equalsIgnoreCase("0")
				&& !this.bornMonth.equalsIgnoreCase("0")
				&& !this.bornDay.equalsIgnoreCase("0")) {
			this.birthDateText.setText(this.bornYear + "-"
					+ (this.bornMonth.length() < 2 ? "0" : "") + this.bornMonth
					+ "-" + (this.bornDay.length() < 2 ? "0" : "")
					+ this.bornDay);
		}

		// Area text is the province name followed directly by the city name, with no separator.
		this.areaText.setText(areaCsv.getName(province) + areaCsv.getName(city));
	}

	/**
	 * Preselection works by matching the current label text. When nothing matches, such as the
	 * empty label for NdSex.NULL, it falls back to index 2, the unset entry.
	 */
	private void showSexDialog(final String curSex) {
		int selectedIndex = -1;
		final String[] labels = new String[] {
				getContext().getString(ResourceIds.ResString.sexMale),
				getContext().getString(ResourceIds.ResString.sexFemale),
				getContext().getString(ResourceIds.ResString.sexUnset) };
		for (int i = 0; i < labels.length; i++) {
			if (!curSex.equalsIgnoreCase(labels[i].toString()))
				continue;
			selectedIndex = i;
		}

		if (selectedIndex < 0)
			selectedIndex = 2;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setSingleChoiceItems(labels, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						sex = NdSex.NULL;
						// Index 0 maps to Male and 1 to Female; any other index leaves NdSex.NULL
						// and clears the text.
						if (whichButton == 0) {
							sex = NdSex.Male;
						} else if (whichButton == 1) {
							sex = NdSex.Female;
						}
						if (whichButton <= 1)
							sexText.setText(labels[whichButton]);
						else
							sexText.setText("");

					}

				});

		builder.setNegativeButton(ResourceIds.ResString.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}

				});
		AlertDialog dialog = builder.show();
		// Touching outside doesn't close the dialog, so it is left by choosing an item or pressing
		// Cancel.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The sheet's item clicks reach clickHandler, which tells them apart by the pickGallery and
	 * pickCamera view ids.
	 */
	private void showAvatarPicker() {
		ActionSheetDialog sheet = new ActionSheetDialog(getContext());
		sheet.setClickListener(this.clickHandler);
		sheet.show();
	}

	/**
	 * A null value opens no dialog; the current value only sets the preselected entry.
	 */
	private void pickSex(final NdSex sex) {
		if (sex != null)
			showSexDialog(getSexLabel(sex));
	}

	private void pickBirthYear(final String year) {
		if (year != null)
			showYearDialog(year);
	}

	/**
	 * Shows the cities of a province and writes the chosen province and city codes plus the
	 * combined area text; Cancel leaves the earlier values in place.
	 */
	private void showCityDialog(final String provinceName,
			final String curProvinceAndCity) {
		final CityTable areaCsv = CityTable.getInstance(getContext());
		final List<String> provinceCityNames = areaCsv.getCities(provinceName);
		int selectedIndex = -1;
		// A province whose city list is a single blank entry is set at once with no dialog, and
		// the area text then shows just the province name.
		if (provinceCityNames.size() == 1
				&& ((String) provinceCityNames.get(0)).trim().length() == 0) {
			province = areaCsv.getCode(provinceName);
			city = areaCsv.getCode((String) provinceCityNames.get(0));
			areaText.setText(provinceName + (String) provinceCityNames.get(0));
		} else {
			// The only caller passes an empty curProvinceAndCity, so in practice no city is
			// preselected.
			for (int i = 0; i < provinceCityNames.size(); i++) {
				if (!curProvinceAndCity.equalsIgnoreCase((String) provinceCityNames
						.get(i)))
					continue;
				selectedIndex = i;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setSingleChoiceItems(
					(CharSequence[]) provinceCityNames
							.toArray(new CharSequence[provinceCityNames.size()]),
					selectedIndex, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							CityTable areaCsv = CityTable.getInstance(getContext());
							province = areaCsv.getCode(provinceName);
							city = areaCsv.getCode((String) provinceCityNames
									.get(whichButton));
							areaText.setText(provinceName
									+ (String) provinceCityNames
											.get(whichButton));
							dialog.cancel();

						}

					});
			builder.setNegativeButton(ResourceIds.ResString.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();

						}

					});
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	private void uploadAvatar() {
		final Bitmap bitmap = pendingAvatar;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The upload body is the whole avatar compressed as JPEG at quality 100. pendingAvatar
		// must be non-null here; the shown caller sets it just before calling.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imgBytes = baos.toByteArray();
		NdCallbackListener listener = new NdCallbackListener<String>() {
			public void onAvatarUploaded(int retCode, String md5) {
				showLoading(false);
				if (retCode == 0) {
					// pendingAvatar is cleared only on success. The returned string is stored as
					// the checksum of the cached user info when that info exists.
					pendingAvatar = null;

					ErrorHelper.showMessage(getContext(), ResourceIds.ResString.avatarUploadSuccess);
					NdUserInfo userInfo = BalanceStore.getInstance().getUserInfo();
					if (userInfo != null) {
						userInfo.setCheckSum(md5);
					}
				} else {
					ErrorHelper.handleError(this, getContext(), retCode);
				}
			}

			@Override
			public void callback(int retCode, String md5) {
				onAvatarUploaded(retCode, md5);
			}
			
		};
		// Same order as the other requests: clear loading, register the listener under its action
		// key, show loading, then start the call.
		showLoading(false);
		addCallback(ACTION_UPLOAD_AVATAR, listener, true);
		showLoading(true);
		AccountManager.getInstance().uploadAvatar(imgBytes, getContext(), listener);
	}

	/**
	 * Lists years newest first, from the current year down to 1900, and preselects the given year.
	 */
	private void showYearDialog(final String year) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		int curYear = InputValidator.getCurrentYear();
		// Clamping to BASE_YEAR keeps count at 1 or more, even if the current year comes back
		// lower than 1900.
		if (curYear < BASE_YEAR) {
			curYear = BASE_YEAR;
		}

		int i = 0;
		// Example: if getCurrentYear returns 2000, count is 101, years[0] is "2000" and years[100]
		// is "1900".
		int count = curYear - BASE_YEAR + 1;
		final String[] years = new String[count];
		int selectedIndex = -1;
		while (i < count) {
			years[i] = String.valueOf(curYear - i);
			if (year.equalsIgnoreCase(years[i].toString()))
				selectedIndex = i;
			i++;
		}

		builder.setTitle(ResourceIds.ResString.yearDialogTitle);
		builder.setSingleChoiceItems(years, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Picking a year only opens the month dialog with nothing preselected. The
						// birth fields change only once a day is chosen.
						showMonthDialog(years[whichButton], "");

					}

				});
		builder.setNegativeButton(ResourceIds.ResString.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}

				});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The stored province code is turned into its display name, because the province dialog
	 * matches on names. A null code opens no dialog.
	 */
	private void pickProvince(final String provinceCode) {
		if (provinceCode != null) {
			CityTable areaCsv = CityTable.getInstance(getContext());
			String code = areaCsv.getName(provinceCode);
			showProvinceDialog(code);
		}
	}

	private void showProvinceDialog(final String curProvince) {
		final List<String> provinces = CityTable.getInstance(getContext())
				.getProvinces();
		int selectedIndex = -1;
		// If the same name appeared twice, the loop would keep the last match as the selection.
		for (int i = 0; i < provinces.size(); i++) {
			if (!curProvince.equalsIgnoreCase((String) provinces.get(i)))
				continue;
			selectedIndex = i;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setSingleChoiceItems((CharSequence[]) provinces
				.toArray(new CharSequence[provinces.size()]), selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Choosing a province goes straight on to its city list; the area fields
						// are not changed until a city is picked there.
						showCityDialog(
								(String) provinces.get(whichButton), "");

					}

				});
		builder.setNegativeButton(ResourceIds.ResString.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}

				});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Asks a content picker for an image with crop extras: 1:1 aspect, 120x120 output, and the
	 * bitmap returned in the result's "data" extra. getContext must be an Activity, or the cast
	 * fails.
	 */
	private void startGalleryPick() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", MAX_AVATAR_SIZE * 3 / 5);
		intent.putExtra("outputY", MAX_AVATAR_SIZE * 3 / 5);
		intent.putExtra("return-data", true);
		((Activity) getContext()).startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Uses the same extras as the gallery pick, but adds the "crop" extra only when getSdkVersion
	 * returns 5 or less.
	 */
	private void startCameraCapture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		if (InputValidator.getSdkVersion() <= 5) {
			intent.putExtra("crop", "true");
		}
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", MAX_AVATAR_SIZE * 3 / 5);
		intent.putExtra("outputY", MAX_AVATAR_SIZE * 3 / 5);
		intent.putExtra("return-data", true);
		((Activity) (Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Loads the current avatar. Whatever retCode comes back, the placeholder is swapped for the
	 * image only when an icon with a bitmap arrives; otherwise the placeholder stays.
	 */
	private void loadAvatar() {
		NdCallbackListener listener = new NdCallbackListener<NdIcon>() {
			public void onIconLoaded(int retCode, NdIcon avatar) {
				showLoading(false);
				if ((avatar != null) && (avatar.getImg() != null)) {
					avatarView.setImageBitmap(avatar.getImg());
					avatarArea.setBackgroundDrawable(null);
					avatarHint.setVisibility(View.GONE);
					avatarView.setVisibility(View.VISIBLE);
					avatarChangeHint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void callback(int retCode, NdIcon avatar) {
				onIconLoaded(retCode, avatar);
			}
			
		};
		showLoading(false);
		addCallback(ACTION_LOAD_ICON, listener, true);
		showLoading(true);
		BalanceStore.getInstance().loadIcon(listener, getContext());
	}

	@Override
	protected View createContentView(final LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.profileEdit, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(ResourceIds.ResString.profileEditTitle);
		rightButtonEnabled = true;
		rightButtonText = getContext().getString(ResourceIds.ResString.profileSave);
		rightButtonListener = new ProfileSaveListener();
		showBottomBar = false;
		scrollable = true;
	}

	/**
	 * A resultCode of -1 is Activity.RESULT_OK; cancelled or data-less results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == -1 && data != null) {
			switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_GALLERY:
				Bitmap bitmap = null;
				// Camera and gallery results share one path. The bitmap comes from the "data"
				// extra when extras exist, and is otherwise decoded from the returned content URI;
				// a read error leaves it null.
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = (Bitmap) extras.getParcelable("data");
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						try {
							InputStream in = getContext().getContentResolver().openInputStream(uri);
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						} catch (IOException e) {
							bitmap = null;
						}
					}
				}
				// The camera output file is used only when no bitmap was obtained above, but it is
				// deleted either way once it exists.
				if (cameraOutputUri != null) {
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeFile(cameraOutputUri
								.getPath());
					}
					File file = new File(cameraOutputUri.getPath());
					if (file.exists()) {
						file.delete();
					}
				}
				if (bitmap != null) {
					// Images within 200x200 are kept as they are. Larger ones are scaled so the
					// shorter side becomes 200, then centre-cropped.
					if (bitmap.getWidth() <= MAX_AVATAR_SIZE
							&& bitmap.getHeight() <= 200) {
						// good, doesn't need do anything;
					} else {
						int newWidth = MAX_AVATAR_SIZE;
						int newHeight = MAX_AVATAR_SIZE;
						// Example: 800x600 gives newWidth 800*200/600 = 266 and height 200,
						// cropped to 200x200. A 150x300 image is not within bounds, so it becomes
						// 200x400 (upscaled) before the crop.
						if (bitmap.getWidth() > bitmap.getHeight()) {
							newWidth = bitmap.getWidth() * 200
									/ bitmap.getHeight();
						} else {
							newHeight = bitmap.getHeight() * 200
									/ bitmap.getWidth();
						}
						
						// scale so that the shorter side becomes MAX_AVATAR_SIZE
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								bitmap, newWidth, newHeight, false);
						
						// crop the centre square
						Bitmap rectangleBitmap = cropToSquare(scaledBitmap);
						
						// release scaledBitmap
						if (rectangleBitmap != scaledBitmap) {
							// The intermediate bitmap is recycled only when cropToSquare made a
							// new one. Recycling the same instance would free the bitmap about to
							// be shown.
							scaledBitmap.recycle();
						}
						bitmap = rectangleBitmap;
					}
					
					// display avatar
					avatarView.setImageBitmap(bitmap);
					
					// render UI
					avatarArea.setBackgroundDrawable(null);
					avatarHint.setVisibility(View.GONE);
					avatarView.setVisibility(View.VISIBLE);
					avatarChangeHint.setVisibility(View.VISIBLE);

					// The upload starts as soon as a new avatar is picked; the profile save button
					// does not send it.
					pendingAvatar = bitmap;
					uploadAvatar();
				}
				break;
			case REQUEST_CROP:
				// Sends the camera output to a crop activity with the same 1:1, 120-pixel extras.
				// Its result comes back under REQUEST_CAMERA, so it goes through the branch above.
				final Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(cameraOutputUri);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", MAX_AVATAR_SIZE * 3 / 5);
				intent.putExtra("outputY", MAX_AVATAR_SIZE * 3 / 5);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("return-data", true);
				((Activity) (Activity) getContext()).startActivityForResult(
						intent, REQUEST_CAMERA);
				break;
			}
		}
	}

	@Override
	protected void initViews(final View root) {
		clickHandler = new ProfileClickHandler();
		avatarArea = root.findViewById(ResourceIds.IdRes.avatarArea);
		avatarArea.setOnClickListener(clickHandler);
		avatarHint = (TextView)root.findViewById(ResourceIds.IdRes.avatarHint); 
		avatarView = (ImageView)root.findViewById(ResourceIds.IdRes.avatarImage);
		avatarChangeHint = (TextView)root.findViewById(ResourceIds.IdRes.avatarChangeHint);
		// The change hint stays hidden until an avatar is shown by loadAvatar or by picking a new
		// image.
		avatarChangeHint.setVisibility(View.GONE);
		avatarView = (ImageView)root.findViewById(ResourceIds.IdRes.avatarImage);
		trueNameEdit = (EditText)root.findViewById(ResourceIds.IdRes.trueName);
		nickNameEdit = (EditText)root.findViewById(ResourceIds.IdRes.nickName);
		sexText = (TextView)root.findViewById(ResourceIds.IdRes.sex);
		sexText.setOnClickListener(clickHandler);
		birthDateText = (TextView)root.findViewById(ResourceIds.IdRes.birthDate);
		birthDateText.setOnClickListener(clickHandler);
		areaText = (TextView)root.findViewById(ResourceIds.IdRes.area);
		areaText.setOnClickListener(clickHandler);
	}

	/**
	 * Lists months 1 to 12, or only up to the current month when the chosen year is the current
	 * one.
	 */
	public void showMonthDialog(final String year, final String month) {
		AlertDialog.Builder builder = null;
		int currentYear = InputValidator.getCurrentYear();
		int currentMonth = 12;
		int curMonth = InputValidator.getCurrentMonth();
		// getCurrentMonth gets 1 added before use as the count; for example, a return of 4 lists 5
		// months.
		if (String.valueOf(currentYear).equalsIgnoreCase(year)) {
			currentMonth = curMonth + 1;
		}
		builder = new AlertDialog.Builder(getContext());

		int selectedIndex = -1;
		final DecimalFormat dformat = new DecimalFormat("00");
		final String[] months = new String[currentMonth];
		// Each month is matched both unpadded and padded, so "3" or "03" selects index 2. The
		// labels are left zero-padded, "01" to "12", and those padded strings go on to the day
		// dialog.
		for (int i = 0; i < months.length; i++) {

			months[i] = String.valueOf(i + 1);
			if (month.equalsIgnoreCase(months[i].toString())) {
				selectedIndex = i;
			}
			months[i] = dformat.format(i + 1);
			if (month.equalsIgnoreCase(months[i].toString())) {
				selectedIndex = i;
			}
		}
		builder.setTitle(ResourceIds.ResString.monthDialogTitle);
		builder.setSingleChoiceItems(months, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						showDayDialog(year, months[whichButton], "");

					}

				});
		builder.setNegativeButton(ResourceIds.ResString.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}

				});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Works out how many days the chosen month has and, on a pick, stores year, month and day
	 * together.
	 */
	public void showDayDialog(final String year, final String month,
			final String day) {
		int i = 0;
		AlertDialog.Builder builder = null;
		int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int leapYear = 0;
		int dayInMonth = 0;

		int yearInt = 0;
		int monthInt = 0;
		if (year.length() > 0 && month.length() > 0) {
			yearInt = Integer.parseInt(year);
			monthInt = Integer.parseInt(month);
			// Gregorian rule: a century year is a leap year only when divisible by 400 (2000 yes,
			// 1900 no); other years are leap years when divisible by 4.
			if (yearInt % 100 == 0) {
				if (yearInt % 400 != 0)
					leapYear = 0;
				else {
					leapYear = 1;
				}
			} else if (yearInt % 4 == 0)
				leapYear = 1;
			else {
				leapYear = 0;
			}

			// month arrives as a padded label such as "02", which Integer.parseInt reads as 2,
			// giving index 1 in the days table.
			dayInMonth = days[(monthInt - 1)];
			if (leapYear == 1) {
				if (2 == monthInt) {
					dayInMonth += 1;
				}
			}
			// In the current year and month, the count is replaced by
			// InputValidator.getDaysInCurrentMonth().
			if (yearInt == InputValidator.getCurrentYear()
					&& monthInt == InputValidator.getCurrentMonth() + 1) {
				dayInMonth = InputValidator.getDaysInCurrentMonth();
			}
		} else {
			// When year or month is empty, 31 days are listed.
			dayInMonth = 31;
		}
		int selectedIndex = -1;
		final DecimalFormat dformat = new DecimalFormat("00");
		final String[] dayLabels = new String[dayInMonth];
		while (i < dayLabels.length) {
			dayLabels[i] = String.valueOf(i + 1);
			if (day.equalsIgnoreCase(dayLabels[i].toString())) {
				selectedIndex = i;
				
			}
			dayLabels[i] = dformat.format(i + 1);
			if (day.equalsIgnoreCase(dayLabels[i].toString())) {
				selectedIndex = i;
			}
			i++;
		}
		builder = new AlertDialog.Builder(getContext());
		builder.setTitle(ResourceIds.ResString.dayDialogTitle);
		builder.setSingleChoiceItems(dayLabels, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// All three birth fields are written only here, so cancelling at any step
						// of the chain leaves the earlier date. Padded labels produce text such as
						// "1985-03-07".
						bornYear = year;
						bornMonth = month;
						bornDay = dayLabels[whichButton];
						birthDateText.setText(bornYear + "-" + bornMonth + "-"
								+ bornDay);
						dialog.cancel();

					}

				});
		builder.setNegativeButton(ResourceIds.ResString.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}

				});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onShow(final boolean refresh, final int code) {
		NdUserInfo userInfo;
		NdCallbackListener listener;
		// Nothing reloads unless refresh is true. Cached user info is applied right away;
		// otherwise it is fetched, and the avatar is loaded in both cases.
		if (refresh) {
			userInfo = BalanceStore.getInstance().getUserInfo();

			if (userInfo != null) {
				applyUserInfo(userInfo);
			} else {
				listener = new NdCallbackListener<NdUserInfo>() {
					public void onUserInfoLoaded(int retCode, NdUserInfo userInfo) {
						showLoading(false);
						if (retCode == 0) {
							applyUserInfo(userInfo);
						} else {
							ErrorHelper.handleError(this, getContext(), retCode);
						}
					}

					@Override
					public void callback(int retCode, NdUserInfo userInfo) {
						onUserInfoLoaded(retCode, userInfo);
					}
					
				};
				
				showLoading(false);
				addCallback(ACTION_LOAD_USER_INFO, listener, true);
				showLoading(true);
				BalanceStore.getInstance().loadUserInfo(listener, getContext());
			}
			loadAvatar();
		}
	}

	/**
	 * Routes clicks from the form views and from the avatar action sheet items.
	 */
	class ProfileClickHandler implements View.OnClickListener {
		private ProfileClickHandler() {

		}

		@Override
		public void onClick(View view) {
			// The first chain matches the four form views by identity and opens the dialog for
			// each one's current value.
			if (view == avatarArea) {
				ProfileEditContent.this.showAvatarPicker();
			} else if (view == ProfileEditContent.this.sexText) {
				ProfileEditContent.this.pickSex(sex);
			} else if (view == ProfileEditContent.this.birthDateText) {
				ProfileEditContent.this.pickBirthYear(bornYear);
			} else if (view == ProfileEditContent.this.areaText) {
				ProfileEditContent.this.pickProvince(province);
			}

			// items of the avatar picker sheet
			int id = view.getId();
			// Sheet items are recognised by view id. The gallery or camera activity is posted to
			// start 50 ms later instead of inside the click.
			if (id == ResourceIds.IdRes.pickGallery) {
				ProfileEditContent.this.postDelayed(
						new Runnable() {

							@Override
							public void run() {
								ProfileEditContent.this
										.startGalleryPick();

							}

						}, 50L);
			} else if (id == ResourceIds.IdRes.pickCamera) {
				ProfileEditContent.this.postDelayed(
						new Runnable() {

							@Override
							public void run() {
								ProfileEditContent.this
										.startCameraCapture();

							}

						}, 50L);
			}
			
		}

	}

	class ProfileSaveListener implements View.OnClickListener {
		private ProfileSaveListener() {

		}

		@Override
		public void onClick(View view) {
			// The true name may be empty; only an empty nickname blocks saving.
			String trueName = trueNameEdit.getText().toString();

			final String nickName = nickNameEdit.getText().toString();
			// The picked values are copied into final locals, so the request and its callback see
			// the values as they were at the moment of the click.
			final NdSex sex = ProfileEditContent.this.sex;
			final String year = bornYear;
			final String month = bornMonth;
			final String day = bornDay;
			final String provinceCode = province;
			final String cityCode = city;
			if (nickName.length() == 0) {
				ErrorHelper.showMessage(getContext(), ResourceIds.ResString.nickNameEmpty);
			} else {
				final NdUserInfo editedInfo = new NdUserInfo();
				editedInfo.setNickName(nickName);
				editedInfo.setBornYear(year);
				editedInfo.setBornMonth(month);
				editedInfo.setBornDay(day);
				editedInfo.setSex(sex);
				editedInfo.setProvince(provinceCode);
				editedInfo.setCity(cityCode);
				editedInfo.setTrueName(trueName);
			
					
				NdCallbackListener listener = new NdCallbackListener<Object>() {
					@Override
					public void callback(int retCode, Object ret) {
						showLoading(false);
						// On success each non-null field of the sent info is copied into the
						// cached user info. Navigation back happens only when that cached info
						// exists; otherwise the success message shows and the screen stays.
						if (retCode == 0) {
							ErrorHelper.showMessage(getContext(), ResourceIds.ResString.profileSaveSuccess);
							NdUserInfo userInfo = BalanceStore.getInstance().getUserInfo();
							if (userInfo != null) {
								if (editedInfo.getNickName() != null) {
									userInfo.setNickName(editedInfo.getNickName());
								} 
								if (editedInfo.getBornYear() != null) {
									userInfo.setBornYear(editedInfo.getBornYear());
								}
								if (editedInfo.getBornMonth() != null) {
									userInfo.setBornMonth(editedInfo.getBornMonth());
								}
								if (editedInfo.getBornDay() != null) {
									userInfo.setBornDay(editedInfo.getBornDay());
								}
								if (editedInfo.getSex() != null) {
									userInfo.setSex(editedInfo.getSex());
								}
								if (editedInfo.getProvince() != null) {
									userInfo.setProvince(editedInfo.getProvince());
								}
								if (editedInfo.getCity() != null) {
									userInfo.setCity(editedInfo.getCity());
								}
								if (editedInfo.getTrueName() != null) {
									userInfo.setTrueName(editedInfo.getTrueName());
								}
								ActivityRouter.back((PropertyBag) null);
							}
						} else {
							ErrorHelper.handleError(this, getContext(), retCode);
						}
					}
				};
				showLoading(false);
				addCallback(ACTION_SAVE_PROFILE, listener, true);
				showLoading(true);
				AccountManager.getInstance().updateUserInfo(editedInfo,
						getContext(), listener);
			}
		}

	}
}
