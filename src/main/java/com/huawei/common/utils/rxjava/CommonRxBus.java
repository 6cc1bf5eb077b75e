/*
 * Provides a process-wide event bus. send pushes an Event into one serialized PublishSubject, and
 * toObserverable passes those events to subscribers, subscribing on the io scheduler and
 * delivering on the Android main thread. A PublishSubject keeps no history, so a subscriber sees
 * only events sent after it subscribes.
 */
package com.huawei.common.utils.rxjava;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class CommonRxBus {
    private final Subject<Object> mBus;

    /**
     * Carries an int code, normally from CommonActionType, and optional content that stays null
     * when the one-argument constructor is used.
     */
    public static class Event {
        private int mCode;
        private Object mContent;

        public Event(int code) {
            mCode = code;
        }

        public Event(int code, Object content) {
            mCode = code;
            mContent = content;
        }

        public int getCode() {
            return mCode;
        }

        public Object getContent() {
            return mContent;
        }
    }

    /*
    单例模式
     */
    private static final class HOLDER {
        /**
         * Created when HOLDER is first loaded, that is, on the first getInstance call; class
         * loading guarantees this happens once across threads.
         */
        private static final CommonRxBus INSTANCE = new CommonRxBus();

    }

    public static CommonRxBus getInstance() {
        return HOLDER.INSTANCE;
    }

    private CommonRxBus() {
        // toSerialized lets send be called from several threads without breaking the subject's
        // one-at-a-time delivery.
        mBus = PublishSubject.create().toSerialized();
    }

    /**
     * 发射消息
     *
     * @param event
     */
    public void send(Event event) {
        mBus.onNext(event);
    }

    public Observable<Event> toObserverable() {
        // Each call builds a new chain, and the subject keeps every live subscriber until that
        // subscription is disposed.
        return mBus.ofType(Event.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
