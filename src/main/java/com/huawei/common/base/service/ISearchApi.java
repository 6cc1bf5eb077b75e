/*
 * Contract for opening search home or search results from an Activity, and for loading
 * classification data as an Observable.
 */
package com.huawei.common.base.service;

import android.app.Activity;

import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData;

import io.reactivex.Observable;

public interface ISearchApi {

    void goToSearchHome(Activity activity);

    void goToSearchResult(Activity activity, String keywords, String categories, int viewType,
                          String source, String from);

    Observable<ClassificationRecyclerData> getClassificationData();
}
