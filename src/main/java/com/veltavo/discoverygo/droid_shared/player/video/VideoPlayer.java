/*
 * Wraps an Android MediaPlayer. The instance the services hold only makes new players through
 * create. A player needs both listeners set before prepare, because prepare and every MediaPlayer
 * callback call the player listener, while ticks and captions call the event listener. Play and
 * seek requests made before preparation are stored and applied in onPrepared. While playing, a
 * half-second tick on the main looper reports the position either as content or as progress in an
 * ad break.
 */
package com.veltavo.discoverygo.droid_shared.player.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.text.Cue;
import com.veltavo.discoverygo.core.models.ads.AdBreak;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's video player over the host's media player. It reports the playback states 1 idle,
 * 2 preparing, 3 buffering, 4 ready and 5 ended, and every half second while playing where
 * playback is: in content, or in one of the stream's ad breaks. The instance the services hold
 * only creates players.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnTimedTextListener {
    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    static final long PLAYHEAD_INTERVAL_MS = 500;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _tick = this::tick;
    private Context _context;
    private String _streamUrl;
    private List<AdBreak> _adBreaks;
    private MediaPlayer _mediaPlayer;
    private PlayerListener _playerListener;
    private PlayerEventListener _eventListener;
    private boolean _prepared;
    private boolean _playWhenReady;
    private long _startPosition;
    /**
     * -1 means no pending seek; a value of 0 or more is used by the next tick that falls inside a
     * break.
     */
    private long _pendingSeekPosition = -1;
    /**
     * The break last reported through playAdBreak, or -1 outside breaks, so that playAdBreak fires
     * once each time a break is entered.
     */
    private int _activeBreakIndex = -1;

    /**
     * Leaves this instance untouched. The new player holds its own copy of adBreaks, so addAdBreak
     * and removeAdBreak do not change the caller's list.
     */
    public VideoPlayer create(Context context, String streamUrl, List<AdBreak> adBreaks) {
        VideoPlayer player = new VideoPlayer();
        player._context = context;
        player._streamUrl = streamUrl;
        player._adBreaks = new ArrayList<>(adBreaks);
        return player;
    }

    public void setPlayerListener(PlayerListener listener) {
        _playerListener = listener;
    }

    public void setEventListener(PlayerEventListener listener) {
        _eventListener = listener;
    }

    public void prepare() {
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnErrorListener(this);
        _mediaPlayer.setOnInfoListener(this);
        _mediaPlayer.setOnTimedTextListener(this);
        try {
            _mediaPlayer.setDataSource(_context, Uri.parse(_streamUrl));
            _mediaPlayer.prepareAsync();
            _playerListener.onPlayerStateChanged(_playWhenReady, STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            // An IOException or runtime failure from setDataSource or prepareAsync is reported as
            // a player error instead of the preparing state.
            _playerListener.onPlayerError(e);
        }
    }

    public void setSurface(Surface surface) {
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(surface);
        }
    }

    public void play() {
        _playWhenReady = true;
        // Before preparation only the wish to play is recorded, and onPrepared starts playback
        // later.
        if (_prepared && !_mediaPlayer.isPlaying()) {
            _mediaPlayer.start();
            _playerListener.onPlayerStateChanged(true, STATE_READY);
            scheduleTick();
        }
    }

    public void pause() {
        _playWhenReady = false;
        if (_prepared && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
            _handler.removeCallbacks(_tick);
            _playerListener.onPlayerStateChanged(false, STATE_READY);
        }
    }

    /** Plays from the start. */
    public void restart() {
        // Before preparation this stores 0 as the start position and play waits for onPrepared;
        // after preparation it seeks and starts at once.
        seekTo(0);
        play();
    }

    public void seekTo(long position) {
        if (_prepared) {
            _mediaPlayer.seekTo((int) position);
        } else {
            _startPosition = position;
        }
    }

    public long getCurrentPosition() {
        // Before preparation this returns the stored start position, so an early seek reads back
        // as the position.
        return _prepared ? _mediaPlayer.getCurrentPosition() : _startPosition;
    }

    public long getDuration() {
        return _prepared ? _mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float volume) {
        if (_mediaPlayer != null) {
            _mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Where to seek when the break just reached is to be skipped; -1 for none. */
    public void setPendingSeekPosition(long position) {
        _pendingSeekPosition = position;
    }

    public void addAdBreak(AdBreak adBreak) {
        _adBreaks.add(adBreak);
    }

    public void removeAdBreak(AdBreak adBreak) {
        _adBreaks.remove(adBreak);
    }

    public void release() {
        _handler.removeCallbacks(_tick);
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        // Clearing _prepared makes later position and duration queries and any stray tick skip the
        // released media player.
        _prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        _prepared = true;
        // Only a stored position above 0 is sought, since 0 is where playback starts anyway.
        if (_startPosition > 0) {
            _mediaPlayer.seekTo((int) _startPosition);
        }
        if (_playWhenReady) {
            _mediaPlayer.start();
            scheduleTick();
        }
        _playerListener.onPlayerStateChanged(_playWhenReady, STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        _handler.removeCallbacks(_tick);
        _playerListener.onPlayerStateChanged(_playWhenReady, STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        _handler.removeCallbacks(_tick);
        _playerListener.onPlayerError(new Exception("Media player error " + what + " (" + extra + ")"));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            _playerListener.onPlayerStateChanged(_playWhenReady, STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            _playerListener.onPlayerStateChanged(_playWhenReady, STATE_READY);
        }
        return false;
    }

    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText text) {
        // A null text or missing string clears the captions with an empty list; otherwise the text
        // becomes a single cue.
        _eventListener.onCaptionsUpdated(text == null || text.getText() == null ? Collections.emptyList()
                : Collections.singletonList(new Cue.Builder().setText(text.getText()).build()));
    }

    /**
     * Removing the queued tick first keeps at most one tick pending.
     */
    private void scheduleTick() {
        _handler.removeCallbacks(_tick);
        _handler.postDelayed(_tick, PLAYHEAD_INTERVAL_MS);
    }

    /** Tells where playback is; a break reached for the first time may be skipped by a pending seek. */
    private void tick() {
        if (!_prepared) {
            return;
        }
        long position = _mediaPlayer.getCurrentPosition();
        // Example: for a break from 60000 to 90000 ms with a duration of 30000 ms, position 75000
        // gives that break's index, and the capped time is min(75000 − 60000, 30000) = 15000 ms.
        int index = breakAt(position);
        if (index >= 0) {
            // playAdBreak runs before the pending-seek check, so a listener that sets a pending
            // seek inside playAdBreak has it applied in this same tick.
            if (index != _activeBreakIndex) {
                _activeBreakIndex = index;
                _eventListener.playAdBreak(index);
            }
            if (_pendingSeekPosition >= 0) {
                _mediaPlayer.seekTo((int) _pendingSeekPosition);
                _pendingSeekPosition = -1;
                // Resetting the index lets reaching any break again report playAdBreak again; this
                // tick sends no onAdBreakTriggered.
                _activeBreakIndex = -1;
            } else {
                AdBreak adBreak = _adBreaks.get(index);
                _eventListener.onAdBreakTriggered(position, Math.min(position - adBreak.getStartPosition(), adBreak.getDuration()),
                        adBreak.getDuration(), index);
            }
        } else {
            _activeBreakIndex = -1;
            _eventListener.onPlayheadUpdate(position);
        }
        // The tick is rescheduled only while playing, and play or onPrepared restart the loop. The
        // null check covers a release made by a listener during this tick.
        if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            scheduleTick();
        }
    }

    private int breakAt(long position) {
        for (int i = 0; i < _adBreaks.size(); i++) {
            // The start is inclusive and the end exclusive, so a position equal to a break's end
            // counts as content; where breaks overlap, the first one in the list wins.
            if (_adBreaks.get(i).getStartPosition() <= position && position < _adBreaks.get(i).getEndPosition()) {
                return i;
            }
        }
        return -1;
    }
}
