/*
 * Carries one vote flag, fixed at construction because no setter exists.
 */
package com.huawei.common.business.discussion.model;

public class VoteBody {

    private boolean voted;

    public boolean isVoted() {
        return voted;
    }

    public VoteBody (boolean voted){
        this.voted = voted;
    }

}
