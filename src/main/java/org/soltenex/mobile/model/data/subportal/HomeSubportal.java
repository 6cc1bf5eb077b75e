package org.soltenex.mobile.model.data.subportal;

import java.util.List;

/**
 * The answer of /subportal/api/v2/pages/?type=home.HomePage: the sub-portal home pages under
 * items.
 */
public class HomeSubportal {

    private List<SubportalList> items;

    public List<SubportalList> getItems() {
        return items;
    }
}
