/*
 * Mirrors the paged exam list response. Exams holds the total count and a PaginatedExams, which in
 * turn holds this page's ExamBean rows and a PageVO. The fields have getters only, and every
 * object can be null, so callers check each level.
 */
package org.soltenex.mobile.model.data.exam;

import java.util.List;

/**
 * One page of the user's exams (/api/indep_exam/getUserExamination): the total, and the page
 * itself with its paging info.
 */
public class Exams {

    private int totalCount;
    private PaginatedExams result;

    public int getTotalCount() {
        return totalCount;
    }

    public PaginatedExams getResult() {
        return result;
    }

    public static class PaginatedExams {
        private PageVO pageVO;
        private List<ExamBean> result;

        public PageVO getPageVO() {
            return pageVO;
        }

        public List<ExamBean> getResult() {
            return result;
        }
    }

    public static class PageVO {
        /**
         * curPage is compared with totalPages to tell whether another page can be requested.
         */
        private int curPage;
        private int totalPages;

        public int getCurPage() {
            return curPage;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}
