/*
 * Holds one read flag, set at construction; the class has no getter.
 */
package com.huawei.common.business.discussion.model;

public class ReadBody {
        private boolean read;

        public ReadBody(boolean read) {
            this.read = read;
        }
}
