/*
 * Full profile of a user on top of NdBaseUserInfo: birth date as separate year, month and day
 * strings, sex, province, city, real name, a point value and an emotion text, all set field by
 * field.
 */
package com.nd.commplatform.entry;

/**
 * 用户信息
 */
public class NdUserInfo extends NdBaseUserInfo
{
    /**
     * Year, month and day are three independent strings; nothing here combines them or checks that
     * they form a valid date.
     */
    private String bornYear;
    private String bornMonth;
    private String bornDay;
    /**
     * Null until set, which is not the same as NdSex.NULL, so readers should handle both.
     */
    private NdSex sex;
    private String province;
    private String city;
    private String trueName;
    /**
     * Kept as a string, not a number, so any arithmetic needs parsing first.
     */
    private String point;
    private String emotion;

    public String getBornYear()
    {
        return bornYear;
    }

    public void setBornYear(String bornYear)
    {
        this.bornYear = bornYear;
    }

    public String getBornMonth()
    {
        return bornMonth;
    }

    public void setBornMonth(String bornMonth)
    {
        this.bornMonth = bornMonth;
    }

    public String getBornDay()
    {
        return bornDay;
    }

    public void setBornDay(String bornDay)
    {
        this.bornDay = bornDay;
    }

    public NdSex getSex()
    {
        return sex;
    }

    public void setSex(NdSex sex)
    {
        this.sex = sex;
    }

    public String getProvince()
    {
        return province;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getTrueName()
    {
        return trueName;
    }

    public void setTrueName(String trueName)
    {
        this.trueName = trueName;
    }

    public String getPoint()
    {
        return point;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public String getEmotion()
    {
        return emotion;
    }

    public void setEmotion(String emotion)
    {
        this.emotion = emotion;
    }
}
