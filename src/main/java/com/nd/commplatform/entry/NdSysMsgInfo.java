/*
 * One entry of the system message list: id, sending app, parsed NdMsgContent, send time and a
 * boolean status, each set by whoever reads the list.
 */
package com.nd.commplatform.entry;

/**
 * System message of the message list.
 */
public class NdSysMsgInfo
{
    private String msgId;
    private NdBaseAppInfo appInfo;
    /**
     * Holds the parsed tags as well as the text, so readers draw actions from
     * getMsgContent().getTagList().
     */
    private NdMsgContent msgContent;
    private String sendTime;
    private boolean status;

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public NdBaseAppInfo getAppInfo()
    {
        return appInfo;
    }

    public void setAppInfo(NdBaseAppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public NdMsgContent getMsgContent()
    {
        return msgContent;
    }

    public void setMsgContent(NdMsgContent msgContent)
    {
        this.msgContent = msgContent;
    }

    public String getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(String sendTime)
    {
        this.sendTime = sendTime;
    }

    public boolean isStatus()
    {
        return status;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }
}
