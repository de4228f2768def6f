/*
 * Holds a message id and two NdMsgContent parts. Only the content has a getter, so the id and
 * title can be set but not read back through this class.
 */
package com.nd.commplatform.entry;

/**
 * System message with its title and content.
 */
public class NdDetailSysMsgInfo
{
    private String msgId;
    private NdMsgContent msgTitle;
    private NdMsgContent msgContent;

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setMsgTitle(NdMsgContent msgTitle)
    {
        this.msgTitle = msgTitle;
    }

    public NdMsgContent getMsgContent()
    {
        return msgContent;
    }

    public void setMsgContent(NdMsgContent msgContent)
    {
        this.msgContent = msgContent;
    }
}
