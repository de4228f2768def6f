/*
 * Generic page result: the items of one page, the NdPagination that page answers, and a count over
 * all pages.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * One page of a list, with the page it is and the total count of items.
 */
public class NdPageList<T>
{
    private List<T> list;
    private NdPagination pagination;
    /**
     * Counts items across every page, so it may be larger than list.size().
     */
    private int totalCount;

    public List<T> getList()
    {
        return list;
    }

    public void setList(List<T> list)
    {
        this.list = list;
    }

    public NdPagination getPagination()
    {
        return pagination;
    }

    public void setPagination(NdPagination pagination)
    {
        this.pagination = pagination;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }
}
