/*
 * Process-wide event bus. `send` pushes an `Event` into one shared subject. `toObserverable` gives
 * each subscriber the events sent after it subscribes, delivered on the Android main thread.
 */
package com.ralmeren.utils.rxjava;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private final Subject<Object> mBus;

    public static RxBus getInstance() {
        return HOLDER.INSTANCE;
    }

    private RxBus() {
        // Serializing lets `send` be called from several threads without breaking the subject's
        // rule of one `onNext` at a time.
        mBus = PublishSubject.create().toSerialized();
    }

    public void send(Event event) {
        mBus.onNext(event);
    }

    /**
     * A `PublishSubject` keeps no history, so events sent before this subscription are lost. The
     * `ofType` filter drops anything that is not an `Event`.
     */
    public Observable<Event> toObserverable() {
        return mBus.ofType(Event.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static class Event {

        private int mCode;

        private Object mContent;

        public Event(int code) {
            this.mCode = code;
        }

        public Event(int code, Object content) {
            this.mCode = code;
            this.mContent = content;
        }

        public int getCode() {
            return mCode;
        }

        public Object getContent() {
            return mContent;
        }
    }

    /**
     * The holder class is initialised on first `getInstance()` call, giving lazy, thread-safe
     * creation through class loading.
     */
    private static final class HOLDER {
        private static final RxBus INSTANCE = new RxBus();
    }

}
