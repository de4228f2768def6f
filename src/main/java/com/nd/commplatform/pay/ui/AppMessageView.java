/*
 * Shows one SysMsgItem as a framed page. show() puts the item in a PropertyBag with id 3019 and
 * asks ActivityRouter to reshow page 125. When the frame is shown, onShow takes the item back out
 * of that bag and removes the bag. It then hands the item to a DetailPresenter for the app row and
 * fills the title and time views. initViews has to run before onShow, because bindViews writes
 * into the views that initViews looks up.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.message.widget.NdSysMessageAppView;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class AppMessageView extends NdFrameInnerContent {
	
	private final static String EXTRA_KEY = "Key";
	
	private SysMsgItem appInfo;
	
	private DetailPresenter presenter;
	
	private NdSysMessageAppView appView;
	private TextView titleView;
	private TextView summaryView;
	
	/**
	 * The item travels through ActivityRouter rather than through a field, so this static call
	 * needs no instance of the view.
	 */
	public static void show(SysMsgItem appInfo) {
		PropertyBag pb = new PropertyBag(3019);
		pb.putValue(EXTRA_KEY, appInfo);
		ActivityRouter.reshowPage(125, pb);
	}

	private void bindViews() {
		this.titleView.setText(this.appInfo.getText());
		this.summaryView.setText(this.appInfo.getSendTime());
	}

	/**
	 * The bag is removed even when it was not found, so it is read only once. If no bag is
	 * present, appInfo keeps its previous value.
	 */
	private void restoreAppInfo() {
    	final PropertyBag pb = ActivityRouter.getPage(3019);
    	if (null != pb) {
    		// If the bag holds null under the key, appInfo becomes null and onShow skips all
    		// binding.
    		SysMsgItem appInfo = (SysMsgItem)pb.getValue(EXTRA_KEY);
    		this.appInfo = appInfo;
    	}

		ActivityRouter.removePage(3019);
	}
	
	private void bindPresenter() {
		this.presenter = new DetailPresenter(this.appView, this.appInfo);
		this.presenter.bind();
	}
	
	@Override
    protected View createContentView(LayoutInflater paramLayoutInflater) {
        return paramLayoutInflater.inflate(ResourceIds.LayoutIds.av, null);
    }

    @Override
    protected void initFrame() {
        this.titleBarVisible = true;
        this.backButtonVisible = true;
        this.title = super.getContext().getString(ResourceIds.ResString.lk);
        this.rightButtonEnabled = false;
        this.rightButtonText = null;
        this.rightButtonListener = null;
        this.showBottomBar = true;
        this.scrollable = false;
    }

	@Override
	protected void initViews(View view) {
		this.appView = (NdSysMessageAppView)findViewById(ResourceIds.IdRes.fg);
		this.titleView = (TextView)findViewById(ResourceIds.IdRes.fl);
		// Carriage-return characters in the message text are hidden when it is displayed.
		this.titleView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		this.summaryView = (TextView)findViewById(ResourceIds.IdRes.fn);
	}
	
	@Override
	protected void onShow(boolean paramBoolean, int paramInt) {
        // Work happens only when the boolean argument is true; the int argument is not read.
        if (paramBoolean) {
        	this.restoreAppInfo();
        	if (this.appInfo != null) {
        		this.bindPresenter();
        		this.bindViews();
        	}
        }
	}

	public AppMessageView(Context context) {
		super(context);
	}
}
