/*
 * Turns a deep-link directive from the launch extras into navigation. onCreate reads the
 * directive, handleGenericDeeplink fetches the show or video it names on the IO scheduler, and the
 * result's screen is opened on the main thread; showMainScreen opens home instead. A failed fetch
 * goes to the error handler as an unknown application error. With no directive, _action stays NULL
 * and handleGenericDeeplink does nothing.
 */
package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.models.enums.DirectiveType;
import com.veltavo.models.enums.MessageType;

import com.veltavo.platform.services.SchedulerProvider;

/**
 * The launcher's view model: opens what a deep link asks for, or the main screen.
 */
public class LauncherViewModel extends ViewModel {
    public static final String EXTRA_DIRECTIVE = "directive";
    public static final String EXTRA_DIRECTIVE_ID = "directive_id";

    public DirectiveType _action = DirectiveType.NULL;
    public String _actionId;

    @Override
    public void onCreate(Bundle extras) {
        String directive = extras == null ? null : extras.getString(EXTRA_DIRECTIVE);
        if (directive != null) {
            // The directive is upper-cased before it is matched, so "show" becomes SHOW; text that
            // names no constant makes valueOf throw IllegalArgumentException.
            _action = DirectiveType.valueOf(directive.toUpperCase());
            _actionId = extras.getString(EXTRA_DIRECTIVE_ID);
        }
    }

    /** Opens the show's info screen. */
    public void openShow(String showId) {
        ContentService.fetchShow(showId)
                .subscribeOn(ServiceLocator.get(SchedulerProvider.class).io())
                .observeOn(ServiceLocator.get(SchedulerProvider.class).mainThread())
                .subscribe(show -> navigate(ShowInfoViewModel.class, show, false, Boolean.FALSE, null), this::showError);
    }

    /** Opens the video screen with the video. */
    public void playVideo(String videoId) {
        // The video screen is opened with the result's _video field as its argument, not with the
        // whole result.
        ContentService.fetchVideo(videoId)
                .subscribeOn(ServiceLocator.get(SchedulerProvider.class).io())
                .observeOn(ServiceLocator.get(SchedulerProvider.class).mainThread())
                .subscribe(video -> navigate(VideoDataContext.class, video._video, false, Boolean.FALSE, null), this::showError);
    }

    public void showError(Throwable error) {
        ErrorHandler.handle(error, MessageType.UNKNOWN_APPLICATION_ERROR);
    }

    /**
     * Only SHOW and VIDEO lead anywhere; any other action, NULL included, opens nothing.
     */
    public void handleGenericDeeplink() {
        if (_action == DirectiveType.SHOW) {
            openShow(_actionId);
        } else if (_action == DirectiveType.VIDEO) {
            playVideo(_actionId);
        }
    }

    public void showMainScreen() {
        navigate(HomeScreen.class, null, false, Boolean.FALSE, null);
    }
}
