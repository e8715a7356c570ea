package com.veltavo.discoverygo.droid_shared.views.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Whether the user is moving into the sidebar's entries (true) or out to the content (false).
 */
public final class ProgressEvents {
    private static final PublishSubject<Boolean> sEvents = PublishSubject.create();

    private ProgressEvents() {}

    public static void publish(boolean isSelectingSubNavItem) {
        sEvents.onNext(isSelectingSubNavItem);
    }

    public static Observable<Boolean> observe() {
        return sEvents;
    }
}
