package org.soltenex.mobile.model.data.course;

import java.util.List;

/**
 * One page of the user's favourites (/api/favorites/{username}/favoritesList). next is the link to
 * the following page, empty or null on the last one.
 */
public class CollectList {

    private int count;
    private String next;
    private String previous;
    private List<CollectItem> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<CollectItem> getResults() {
        return results;
    }

    public void setResults(List<CollectItem> results) {
        this.results = results;
    }
}
