/*
 * An immutable carrier for one abuse-flag boolean, which is set only in the constructor.
 */
package com.huawei.common.business.discussion.model;

public class FlagBody {
        private boolean abuseFlagged;

        public boolean isAbuseFlagged() {
            return abuseFlagged;
        }

        public FlagBody(boolean abuseFlagged) {
            this.abuseFlagged = abuseFlagged;
        }
}
