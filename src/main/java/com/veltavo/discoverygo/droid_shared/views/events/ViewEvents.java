package com.veltavo.discoverygo.droid_shared.views.events;

import android.view.View;

import com.veltavo.discoverygo.core.ServiceLocator;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * Focus, active-state, next/previous and sign-out events between the main screen's parts.
 */
public final class ViewEvents {
    private static final PublishSubject<View> sFocusRequests = PublishSubject.create();
    private static final PublishSubject<Object> sNext = PublishSubject.create();
    private static final PublishSubject<Object> sPrevious = PublishSubject.create();
    private static boolean sNavigationActive;

    private ViewEvents() {}

    /** Asks for focus to move to the view. */
    public static void requestFocus(View view) {
        sFocusRequests.onNext(view);
    }

    /** Tells that focus belongs to the view now; those moving focus follow it. */
    public static void setCurrentFocus(View view) {
        sFocusRequests.onNext(view);
    }

    public static Observable<View> focusRequests() {
        return sFocusRequests;
    }

    public static boolean isActive(View view) {
        return view.isActivated();
    }

    public static void setActive(View view, boolean active) {
        view.setActivated(active);
    }

    public static void setNavigationActive(boolean active) {
        sNavigationActive = active;
    }

    /** Asks to move to the next entry. */
    public static void next(Object event) {
        sNext.onNext(event);
    }

    /** Asks to move to the previous entry. */
    public static void previous(Object event) {
        sPrevious.onNext(event);
    }

    public static Disposable onNext(Consumer<Object> handler) {
        return sNext.subscribe(handler);
    }

    public static Disposable onPrevious(Consumer<Object> handler) {
        return sPrevious.subscribe(handler);
    }

    public static void onSignedOut() {
        ServiceLocator.getAppLogger().info("Signed out of the TV provider");
    }
}
