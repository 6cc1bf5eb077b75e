package com.ralmeren.mprogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged program list: the link of the next page (null on the last) and the results.
 */
public class ProgramPage<T> {
    private String next;
    private List<T> results = new ArrayList<>();

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
