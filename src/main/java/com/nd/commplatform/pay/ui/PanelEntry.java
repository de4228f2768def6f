/*
 * Pairs a panel id with the view built for it and a state made of STATE_ bit flags, which
 * PanelNavigator tests with &; a new entry starts as STATE_SHOWN.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.widget.NdFrameInnerContent;

class PanelEntry
{
	public static final int STATE_NONE	 	= 0x0;
	public static final int STATE_SHOWN		= 0x1;
	public static final int STATE_HIDDEN	= 0x2;
	
	protected int panelId;
	protected NdFrameInnerContent content;
	protected int state;
	
	public PanelEntry(int id, NdFrameInnerContent content)
	{
		this.panelId = id;
		this.content = content;
		
		state = STATE_SHOWN;
	}
	
	public int getPanelId()
	{
		return panelId;
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
	
	public NdFrameInnerContent getContent()
	{
		return content;
	}
	
	public int getState()
	{
		return state;
	}
}
