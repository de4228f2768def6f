/*
 * Immutable piece of a message built by NdMsgContent: plain text has cmdId 0, no params and action
 * false, while an action carries its command id and parameter list.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * Piece of a system message: plain text, or an action (command id and parameters) shown as its text.
 */
public class NdTag
{
    private final int cmdId;
    private final String displayText;
    /**
     * Stored as given and not copied; NdMsgContent may pass a fixed-size Arrays.asList view here.
     */
    private final List<String> params;
    private final boolean action;

    public NdTag(int cmdId, String displayText, List<String> params, boolean action)
    {
        this.cmdId = cmdId;
        this.displayText = displayText;
        this.params = params;
        this.action = action;
    }

    public int getCmdId()
    {
        return cmdId;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public List<String> getParams()
    {
        return params;
    }

    public boolean isAction()
    {
        return action;
    }
}
