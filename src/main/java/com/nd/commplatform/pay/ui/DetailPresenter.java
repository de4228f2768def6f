/*
 * Fills an NdSysMessageAppView from a SysMsgItem. bind() sets the name and hides the indicator. It
 * registers this object as the click listener only when the app id text is not "110000". It then
 * starts an icon download through AccountManager. When the callback delivers an NdIcon that has an
 * image, the image is shown and the icon's checksum is written back to the item.
 */
package com.nd.commplatform.pay.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.message.widget.NdSysMessageAppView;

public class DetailPresenter implements View.OnClickListener {
	
	private SysMsgItem appInfo;
	
	private NdSysMessageAppView appView;

	private void bindView() {
		this.appView.nameView.setText(this.appInfo.getAppName2());

		// id 为 "110000" 的应用不设置点击事件
		String appIdText = this.appInfo.getAppIdText();
		
		// The block runs once. Both branches hide the indicator; they differ only in whether the
		// click listener is attached.
		do {
			if (!"110000".equals(appIdText)) {
		    	this.appView.indicatorView.setVisibility(View.GONE);
				this.appView.setOnClickListener(this); 
				break;
			}
	
			if ("110000".equals(appIdText)) {
		    	this.appView.indicatorView.setVisibility(View.GONE);
			}
		} while(false);
		
		String key = this.appInfo.getCheckSum2();
		AccountManager accountManager = AccountManager.getInstance();
		// The item's stored checksum is passed as the key, together with the app id text.
		accountManager.downloadAppIcon(appIdText, key, 1, this.appView.getContext(),
				new NdCallbackListener() {

					void onIconLoaded(int paramInt, NdIcon paramNdIcon) {
						do {
							if (paramNdIcon == null)
								break;
    							Bitmap icon = paramNdIcon.getImg();
    							if (icon == null)
    								break;
    							// The item is given the checksum of the icon just loaded, so the
    							// next download request carries it.
    							appInfo.setCheckSum2(paramNdIcon.getCheckSum());
    							appView.iconView.setImageBitmap(icon);
						} while (false);
					}
					
					@Override
					public void callback(int paramInt, Object paramObject) {
						onIconLoaded(paramInt, (NdIcon)paramObject);
					}
				});
	}
	
	private void handleClick() {
	}

	public void bind() {
		this.bindView();
	}
	
	public DetailPresenter(NdSysMessageAppView view, SysMsgItem app) {
		this.appView = view;
		this.appInfo = app;
	}

	@Override
	public void onClick(View v) {
		this.handleClick();
	}

}
