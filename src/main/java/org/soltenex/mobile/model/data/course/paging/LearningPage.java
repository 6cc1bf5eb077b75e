/*
 * Holds one page of a paged course-list response: where the page sits in the sequence and the
 * PageBean entries on it. It contains no logic; each getter returns its field as stored, so a
 * freshly built instance has null strings and list, false flags and zero counts until the setters
 * or a deserializer fill them.
 */
package org.soltenex.mobile.model.data.course.paging;

import java.util.List;

public class LearningPage {

    private String next_page_number;
    private boolean have_previous;
    private int total_count;
    private int current_number;
    private int total_pages;
    private String previous_page_number;
    private boolean have_next;
    private List<PageBean> results;

    public String getNext_page_number() {
        return next_page_number;
    }

    public void setNext_page_number(String next_page_number) {
        this.next_page_number = next_page_number;
    }

    public boolean isHave_previous() {
        return have_previous;
    }

    public void setHave_previous(boolean have_previous) {
        this.have_previous = have_previous;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getCurrent_number() {
        return current_number;
    }

    public void setCurrent_number(int current_number) {
        this.current_number = current_number;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public String getPrevious_page_number() {
        return previous_page_number;
    }

    public void setPrevious_page_number(String previous_page_number) {
        this.previous_page_number = previous_page_number;
    }

    public boolean isHave_next() {
        return have_next;
    }

    public void setHave_next(boolean have_next) {
        this.have_next = have_next;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove entries change
     * this page; it is null until setResults runs.
     */
    public List<PageBean> getResults() {
        return results;
    }

    public void setResults(List<PageBean> results) {
        this.results = results;
    }


}
