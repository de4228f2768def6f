/*
 * Carries a user's uin, nickname and checksum and makes them Parcelable so they can travel in a
 * Parcel. writeToParcel writes the three strings in the same order that CREATOR reads them back.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息
 */
public class NdBaseUserInfo implements Parcelable
{
    private String uin;
    private String nickName;
    private String checkSum;

    public String getCheckSum()
    {
        return checkSum;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getUin()
    {
        return uin;
    }

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setUin(String uin)
    {
        this.uin = uin;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // Field order here must match the reads in createFromParcel; swapping two lines would swap
        // the values on the receiving side.
        out.writeString(uin);
        out.writeString(nickName);
        out.writeString(checkSum);
    }

    public static final Parcelable.Creator<NdBaseUserInfo> CREATOR = new Parcelable.Creator<NdBaseUserInfo>()
    {
        public NdBaseUserInfo createFromParcel(Parcel in)
        {
            NdBaseUserInfo result = new NdBaseUserInfo();
            result.uin = in.readString();
            result.nickName = in.readString();
            result.checkSum = in.readString();
            return result;
        }

        public NdBaseUserInfo[] newArray(int size)
        {
            return null;
        }
    };

}
