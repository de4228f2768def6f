/*
 * Shows the registration agreement as a scrollable page with a title bar and back button, but no
 * right button or bottom bar. When the views are built, initViews fills the text view from
 * readAgreement. readAgreement unzips a raw resource and returns the text of its entry named
 * nd_regist_agreement.txt. An IOException is only printed, and the view then keeps whatever text
 * its layout gave it.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AgreementContent extends NdFrameInnerContent{
	protected TextView agreementView;
	
	public AgreementContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutIds.agreement, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;

		backButtonVisible = true;

		title = getContext().getString(Res.ResString.agreementTitle);

		rightButtonEnabled = false;

		rightButtonText = null;

		rightButtonListener = null;

		showBottomBar = false;

		scrollable = true;
	}

	@Override
	protected void initViews(View view) {
		agreementView = (TextView) view.findViewById(Res.IdRes.agreementContent);

		try {
			agreementView.setText(readAgreement());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onShow(boolean isForward, int who) {

	}

	// Reads the agreement text out of the zipped raw resource.
	protected String readAgreement() throws IOException {
		InputStream inputStream;
		ZipInputStream zipInputStream;
		BufferedReader reader;
		inputStream = getContext().getResources().openRawResource(
				Res.RawIds.agreementZip);
		zipInputStream = new ZipInputStream(inputStream);
		reader = new BufferedReader(new InputStreamReader(zipInputStream));

		// Each line is appended with a trailing '\n', so line breaks survive whatever endings the
		// file used; if no entry matches, the result is an empty string.
		StringBuffer sbuffer = new StringBuffer();
		ZipEntry entry;
		// getNextEntry positions the shared ZipInputStream at that entry's data, so the reader
		// built on it reads only that entry; the loop stops after the first match.
		while ((entry = zipInputStream.getNextEntry()) != null) {
			if (entry.getName()
					.equals("nd_regist_agreement.txt")) {
				String line;
				while ((line = reader.readLine()) != null) {
					sbuffer.append(line);
					sbuffer.append('\n');
				}
				break;
			}
		}
		reader.close();
		zipInputStream.close();
		inputStream.close();
		return sbuffer.toString();
	}
}
