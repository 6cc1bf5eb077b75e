/*
 * Holds one banner entry mapped by Gson: a pk, a model string and a nested Fields object, whose
 * pic_url and action_url keys fill picUrl and actionUrl.
 */
package org.soltenex.mobile.model.data.banner;

import com.google.gson.annotations.SerializedName;

public class HomeTopBannerModel {

    int pk;
    String model;
    Fields fields;

    public int getPk() {
        return pk;
    }

    public String getModel() {
        return model;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * A non-static inner class with getters only, so its values come from deserialization.
     */
    public class Fields {
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("action_url")
        private String actionUrl;
        private String name;
        private String description;

        public String getActionUrl() {
            return actionUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
