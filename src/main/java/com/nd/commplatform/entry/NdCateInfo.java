/*
 * A plain holder of a category's id and name, both strings, null until set and stored as given.
 */
package com.nd.commplatform.entry;

/**
 * Product category.
 */
public class NdCateInfo
{
    private String cateId;
    private String cateName;

    public String getCateId()
    {
        return cateId;
    }

    public void setCateId(String cateId)
    {
        this.cateId = cateId;
    }

    public String getCateName()
    {
        return cateName;
    }

    public void setCateName(String cateName)
    {
        this.cateName = cateName;
    }
}
