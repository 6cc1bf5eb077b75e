/*
 * Gives Gson a two-level shape for one response: results, then separate reply and thread lists.
 * Any level left out of the JSON stays null, so readers must check results before either list.
 */
package com.huawei.common.business.discussion.model;

import java.util.List;

/**
 * 子版块 threads and relies 接口返回数据，
 * 一次返回回复及帖子的内容，数据在results字段
 **/
public class SubportalThreadsAndRelies {

    private SubportalResult results;

    public SubportalResult getResults() {
        return results;
    }

    public void setResults(SubportalResult aResults) {
        this.results = aResults;
    }

    public class SubportalResult{
        private List<SubportalReply> replies;
        /**
         * Threads reuse DiscussionThread, while replies use SubportalReply.
         */
        private List<DiscussionThread> threads;
        public List<SubportalReply> getReplies() {
            return replies;
        }
        public void setReplies(List<SubportalReply> aReplies) {
            this.replies = aReplies;
        }
        public List<DiscussionThread> getThreads() {
            return threads;
        }
        public void setThreads(List<DiscussionThread> aThreads) {
            this.threads = aThreads;
        }
    }
}
