package org.soltenex.mobile.view.business.search.listener;

import java.util.List;

/**
 * The search filter window's answers: the chosen facet conditions with the two switches (paid
 * only, with certificate only), or a reset.
 */
public interface OnFilterConfirmListener {

    void onFilterConfirmed(List<String> conditions, boolean isPriceOnly, boolean isCertificateOnly);

    void onFilterReset();
}
