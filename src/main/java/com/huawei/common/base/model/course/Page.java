/*
 * A generic page of a paged list reply: Gson fills the pagination block and a result list of
 * element type T. Callers read the results and use hasNext to decide whether to ask for another
 * page.
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页接口的一页：分页信息与本页结果
 */
public class Page<T> implements Serializable {
    @SerializedName("pagination")
    private Pagination pagination;

    /**
     * Starts as an empty list, so a Page built without results returns an empty list; setResults
     * stores whatever it is given, null included.
     */
    @SerializedName("results")
    private List<T> results = new ArrayList<>();

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    /**
     * @return true when the server names a next page
     */
    public boolean hasNext() {
        // A null pagination, a null next or an empty next all count as the last page; for example,
        // next "" gives false.
        return pagination != null && pagination.next != null && !pagination.next.isEmpty();
    }

    /**
     * Paging metadata exactly as the server sends it; of its fields, only next is read in this
     * class.
     */
    public static class Pagination implements Serializable {
        @SerializedName("count")
        public int count;

        @SerializedName("num_pages")
        public int numPages;

        @SerializedName("next")
        public String next;

        @SerializedName("previous")
        public String previous;
    }
}
