package org.soltenex.mobile.model.data.search;

import java.util.List;

/**
 * The answer of /catalog/api/v1/search/typeahead/: the matches sit under results.courses.
 */
public class TypeHeadResults {

    private Results results;

    public Results getResults() {
        return results;
    }

    public static class Results {
        private List<TypeHeadCourse> courses;

        public List<TypeHeadCourse> getCourses() {
            return courses;
        }
    }
}
