/*
 * Keeps one process-wide pending purchase in static fields: the buy info, the panel to return to,
 * and a result code from the RESULT_ constants. setPayAfterRecharge records the purchase and its
 * panel, and resumePending reopens that panel. reset, which PanelNavigator.destroy calls, clears
 * all three fields.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.entry.NdBuyInfo;

public class BuyInfoHolder
{
	public static final int RESULT_OK			= 0;
	public static final int RESULT_NONE			= -1;
	public static final int RESULT_CANCELLED	= -2;
	public static final int RESULT_FAILED		= -3;
	
	private static NdBuyInfo pendingBuyInfo		= null;
	// 挂起界面的
	private static int pendingPanelId			= -1;
	
	private static int pendingState				= RESULT_NONE;
	
	public static NdBuyInfo getPendingBuyInfo()
	{
		return pendingBuyInfo;
	}
	
	public static NdBuyInfo setPendingBuyInfo(NdBuyInfo buyInfo)
	{
		pendingBuyInfo = buyInfo;
		return pendingBuyInfo;
	}
	
	public static void setPendingState(int state)
	{
		pendingState = state;
	}

	public static void setPayAfterRecharge(int panelId, NdBuyInfo buyInfo)
	{
		ActivityRouter.getActivity().getIntent()
					.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
		pendingPanelId = panelId;
		pendingBuyInfo = buyInfo;
		
		pendingState = RESULT_NONE;
	}
	
	public static boolean hasPending()
	{
		// A panel id of 0 or below counts as nothing pending, and that includes the -1 set by
		// reset.
		return pendingPanelId > 0;
	}
	
	public static void resumePending()
	{
		if (hasPending())
		{
			ActivityRouter.showPanel(pendingPanelId, null);
		}
	}
	
	public static int getPendingState()
	{
		return pendingState;
	}
	
	public static void reset()
	{
		pendingBuyInfo = null;
		pendingPanelId = -1;
		pendingState = RESULT_NONE;
	}
}
