/*
 * Fragment that asks whether to resume or restart a video and publishes the answer through a
 * PublishSubject: true resumes, false starts over. bind sets the title and replaces the subject,
 * so callers should bind first and call getChoices after each bind; a subscriber to an earlier
 * subject gets no more choices. The view is built in code as a centred column holding the question
 * and two buttons. The host passes key events to onKeyDown and onKeyUp for D-pad movement and
 * selection.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.discoverygo.droid_shared.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks whether to resume a video where it was left or to start it over: true resumes, false
 * starts over.
 */
public class ContinueWatchingView extends Fragment {
    /**
     * A PublishSubject delivers only to current subscribers, so a click made before anyone
     * subscribes is lost.
     */
    private PublishSubject<Boolean> _choices = PublishSubject.create();
    private String _title;

    /** Names the video; each binding starts a new choice. */
    public void bind(String title) {
        _title = title;
        _choices = PublishSubject.create();
    }

    public Observable<Boolean> getChoices() {
        return _choices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView question = new TextView(getActivity());
        // The title fills the format argument of continue_watching, so bind must run before the
        // view is created or the text shows null.
        question.setText(getString(R.string.continue_watching, _title));
        layout.addView(question);
        layout.addView(choice(R.string.resume, true));
        layout.addView(choice(R.string.start_over, false));
        return layout;
    }

    private Button choice(int text, boolean resume) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setFocusable(true);
        // The lambda reads the field when clicked, so it emits to whichever subject the latest
        // bind made.
        button.setOnClickListener(v -> _choices.onNext(resume));
        return button;
    }

    /** Up and down move between the choices. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down are dispatched to the view tree so focus moves between the buttons; getView
        // must not be null here.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ? getView().dispatchKeyEvent(event) : false;
    }

    /** Select takes the focused choice. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Selection acts on key-up, where performClick fires the focused button's listener. It
        // returns false when nothing has focus.
        View focused = getView() == null ? null : getView().findFocus();
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && focused != null) {
            return focused.performClick();
        }
        return false;
    }
}
