/*
 * Request side of paging: which page and how many items per page; both start at 0 until set, and
 * nothing here checks their range.
 */
package com.nd.commplatform.entry;

/**
 * Page wanted from a list request.
 */
public class NdPagination
{
    private int pageIndex;
    private int pageSize;

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }
}
