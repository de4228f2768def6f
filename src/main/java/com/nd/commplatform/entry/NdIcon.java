/*
 * Holds an icon's id, size, check sum and bitmap, plus a cached flag. Each field is set and read
 * on its own and nothing keeps them consistent; for example, img can be null while cached is true.
 */
package com.nd.commplatform.entry;

import android.graphics.Bitmap;

/**
 * Icon (portrait, app or goods icon) with its check sum.
 */
public class NdIcon
{
    private String id;
    private int dimension;
    private String checkSum;
    /**
     * Holds the bitmap by reference; null until setImg is called.
     */
    private Bitmap img;
    private boolean cached;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getDimension()
    {
        return dimension;
    }

    public void setDimension(int dimension)
    {
        this.dimension = dimension;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }

    public Bitmap getImg()
    {
        return img;
    }

    public void setImg(Bitmap img)
    {
        this.img = img;
    }

    public boolean isCached()
    {
        return cached;
    }

    public void setCached(boolean cached)
    {
        this.cached = cached;
    }
}
