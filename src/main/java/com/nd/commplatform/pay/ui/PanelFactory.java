/*
 * Maps a panel id from PanelTypes to a new content view bound to the given activity. Each call
 * builds a fresh instance, so PanelNavigator.createEntry gets a new view every time it asks, even
 * for an id already on a stack. The new view is told the current orientation before it is
 * returned.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;

import com.nd.commplatform.widget.NdFrameInnerContent;

public class PanelFactory
{
	/**
	 * Returns null for any id with no case, such as TYPE_501 or TYPE_1002.
	 * PanelNavigator.createEntry then returns null, and both replaceAll and the new-page path of
	 * showPanel leave the stack unchanged for that id.
	 */
	public static NdFrameInnerContent createPanel(Activity activity, int panelId)
	{
		NdFrameInnerContent content = null;
		// Each case maps exactly one id, and every case ends in break, so the order of the cases
		// has no effect on which view is built.
		switch (panelId)
		{
			case PanelTypes.TYPE_604:
				content = new ProductBuyView(activity);
				break;
				
			case PanelTypes.TYPE_4008:
				content = new ChangePhoneFrame(activity);
				break;
			case PanelTypes.TYPE_4002:
				content = new PhoneInputFrame(activity);
				break;
				
			case PanelTypes.TYPE_4003:
				content = new PhoneVerifyContent(activity);
				break;
				
			case PanelTypes.TYPE_4006:
				content = new PasswordChangeContent(activity);
				break;
				
			case PanelTypes.TYPE_4007:
				content = new TipsFrame(activity);
				break;
			
			// Ids are not grouped by number: small ids such as TYPE_3 and TYPE_5 sit among the
			// 4000 and 1000 ranges. When adding or changing a case, search for the constant rather
			// than the value.
			case PanelTypes.TYPE_3:
				content = new SysMsgPanel(activity);
				break;
			case PanelTypes.TYPE_5:
				content = new PersonalCenterContent(activity);
				break;
			case PanelTypes.TYPE_1102:
				content = new AccountBindingContent(activity);
				break;
			case PanelTypes.TYPE_1119:
				content = new AboutContent(activity);
				break;
			case PanelTypes.TYPE_1001:
				content = new AccountBindFrame(activity);
				break;
			case PanelTypes.TYPE_1116:
				content = new ThirdAccountBindView(activity);
				break;
			case PanelTypes.TYPE_4001:
				content = new PhoneDialer(activity);
				break;
			case PanelTypes.TYPE_4000:
				content = new BindPhoneFrame(activity);
				break;
			case PanelTypes.TYPE_1202:
				content = new PurchaseFrame(activity);
				break;
			case PanelTypes.TYPE_1302:
				content = new ProductBuyContent(activity);
				break;
			case PanelTypes.TYPE_1107:
				content = new PayRecordList(activity);
				break;
			case PanelTypes.TYPE_1106:
				content = new PayRecordDetail(activity);
				break;
			case PanelTypes.TYPE_1109:
				content = new AccountRegisterContent(activity);
				break;
			case PanelTypes.TYPE_1005:
				content = new PlatformListContent(activity);
				break;
			case PanelTypes.TYPE_1012:
				content = new WebLoginContent(activity);
				break;
			case PanelTypes.TYPE_1113:
				content = new RechargeMenuView(activity);
				break;
			case PanelTypes.TYPE_1120:
				content = new AppUpdateView(activity);
				break;
			case PanelTypes.TYPE_1112:
				content = new MoreRechargesView(activity);
				break;
			case PanelTypes.TYPE_1004:
				content = new LoginPanel(activity);
				break;
			case PanelTypes.TYPE_1015:
				content = new AccountListPanel(activity);
				break;
			case PanelTypes.TYPE_1118:
				content = new ThirdPartyBindContent(activity);
				break;
			case PanelTypes.TYPE_1115:
				content = new ThirdPartyBindPanel(activity);
				break;
			case PanelTypes.TYPE_1008:
				content = new ThirdPartyBindContent2(activity);
				break;
			case PanelTypes.TYPE_1117:
				content = new PasswordEditContent(activity);
				break;
			case PanelTypes.TYPE_1110:
				content = new PrivacySettingsContent(activity);
				break;
			case PanelTypes.TYPE_1114:
				content = new PayWebView(activity);
				break;
			case PanelTypes.TYPE_1122:
				content = new PayWebView2(activity);
				break;
			case PanelTypes.TYPE_1006:
				content = new HelpLauncher(activity);
				break;
			case PanelTypes.TYPE_1108:
				content = new ProfileEditContent(activity);
				break;
			case PanelTypes.TYPE_1014:
				content = new RegisterContent(activity);
				break;
			case PanelTypes.TYPE_1007:
				content = new AgreementContent(activity);
				break;
			case PanelTypes.TYPE_1303:
				content = new PayTipContent(activity);
				break;
			case PanelTypes.TYPE_4005:
				content = new PasswordRecovery(activity);
				break;
			case PanelTypes.TYPE_602:
				content = new ServiceContactContent(activity);
				break;
			case PanelTypes.TYPE_125:
				content = new AppMessageView(activity);
				break;
				
			case PanelTypes.TYPE_126:
				content = new SysMsgDetailPanel(activity);
				break;
				
			case PanelTypes.TYPE_1111:
				content = new RechargeRecordDetailView(activity);
				break;
			case PanelTypes.TYPE_1121:
				content = new WebViewContent(activity);
				break;
			case PanelTypes.TYPE_1203:
				content = new NoticeFrame(activity);
				break;
		}
		
		// The null check keeps an unknown id from failing here. The orientation flag set from
		// ActivityRouter is what PanelNavigator.refreshEntry later compares with the live
		// orientation to decide whether to rebuild the view.
		if (null != content)
		{
			content.setLandscape(ActivityRouter.isLandscape());
		}
		
		return content;
	}
	
}
