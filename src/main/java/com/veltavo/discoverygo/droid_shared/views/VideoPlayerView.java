/*
 * Runs a full-screen video player activity for on-demand (VOD) and live streams. It reads a
 * VideoDataContext, creates a VideoPlayer that draws onto a SurfaceView, and reacts to the
 * player's state, playhead, ad-break, caption, bitrate and error callbacks. Player positions are
 * stream positions that include ad breaks; AdBreakUtils turns them into content positions for the
 * seek bar, time labels, saved resume markers and quarter-progress analytics, and back into stream
 * positions when the user seeks. The shared _playerState decides how remote keys are handled,
 * which controls are shown and which analytics events go to the data context. Each resume loads
 * the saved marker and then shows a continue-watching fragment, resumes at the marker or restarts
 * the player; onStop releases the player, so the next resume builds a new one.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltavo.common.utils.JsonUtils;
import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.common.parsing.requests.ProgramListingRequest;
import com.veltavo.discoverygo.core.common.parsing.services.ListingService;
import com.veltavo.discoverygo.core.common.utils.AdBreakUtils;
import com.veltavo.discoverygo.core.common.utils.EventSubject;
import com.veltavo.discoverygo.core.common.utils.TimeFormatter;
import com.veltavo.discoverygo.core.datacontexts.DataContext;
import com.veltavo.discoverygo.core.datacontexts.ErrorScreen;
import com.veltavo.discoverygo.core.datacontexts.LiveProgramInfo;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.models.AdPosition;
import com.veltavo.discoverygo.core.models.PlayerState;
import com.veltavo.discoverygo.core.models.VideoType;
import com.veltavo.discoverygo.core.models.ads.Ad;
import com.veltavo.discoverygo.core.models.ads.AdBreak;
import com.veltavo.discoverygo.core.models.events.PlayerEvent;
import com.veltavo.discoverygo.core.models.events.PlayheadEvent;
import com.veltavo.discoverygo.core.models.events.VideoErrorEvent;
import com.veltavo.discoverygo.core.models.events.VideoEvent;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.discoverygo.core.services.playback.PlaybackReset;
import com.veltavo.discoverygo.core.services.playback.WatchedAdService;
import com.veltavo.discoverygo.core.services.playback.WatchedVideoService;
import com.veltavo.discoverygo.droid_shared.R;
import com.veltavo.discoverygo.droid_shared.helpers.general.VideoTypeResolver;
import com.veltavo.discoverygo.droid_shared.helpers.ui.DrawableBuilder;
import com.veltavo.discoverygo.droid_shared.util.ui.ThemeColors;
import com.veltavo.discoverygo.droid_shared.helpers.ui.ViewUtils;
import com.veltavo.discoverygo.droid_shared.player.video.BitrateInfo;
import com.veltavo.discoverygo.droid_shared.player.video.PlayerEventListener;
import com.veltavo.discoverygo.droid_shared.player.video.VideoPlayer;
import com.veltavo.models.api.Marker;
import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.enums.MessageType;
import com.veltavo.models.enums.StringConfigurationKey;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.platform.services.ConfigProvider;
import com.veltavo.shared.session.SessionInfo;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;

/**
 * The SurfaceHolder.Callback methods are empty; initializePlayer reads the surface straight from
 * the SurfaceView's holder and hands it to the player.
 */
public class VideoPlayerView extends BaseVideoActivity<VideoDataContext> implements SurfaceHolder.Callback, PlayerEventListener, VideoPlayer.PlayerListener
{
    /**
     * Content positions up to 30 s count as the episode start. isAtFullEpisodeStart turns this
     * limit into a stream position through AdBreakUtils.toStreamPosition, so ad breaks before it
     * are allowed for. At or below the limit, initializeVodPlaybackControls sends
     * FULL_EPISODE_START, and play() sends no FULL_EPISODE_PLAY.
     */
    protected static final long FULL_EPISODE_START_MAX_IN_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    // Tolerance behind the last stream position within which progress points still fire.
    private static final long PROGRESS_ACTION_BUFFER_IN_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS);

    /**
     * The FULL_EPISODE_COMPLETE progress point sits this far before the content end. For 1,800,000
     * ms of content it lands at content 1,740,000 before conversion to a stream position.
     */
    private static final long FULL_EPISODE_COMPLETE_LEAD_TIME_IN_MS = TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);
    /**
     * Delay before the playback or ad controls hide themselves again; showControls schedules the
     * hide only while the state is Playing.
     */
    private static final long HIDE_CONTROLS_DELAY_IN_MS = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
    /**
     * AD_PROGRESS fires once the break position has moved more than this many ms since the last
     * AD_PROGRESS or ad start.
     */
    private static final long AD_PROGRESS_DELAY_IN_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
    private static final long AD_SEEK_BAR_ANIMATION_DURATION = 125L; // in MS
    /**
     * Value that marks "none" for requested stream and display positions and for the last stream
     * position. Real player positions are compared against it, so any check for a pending seek
     * tests against this value.
     */
    private static final long UNKNOWN_POSITION = -1;
    /**
     * The resume marker is updated without force once the content position has moved more than 10
     * s past the last saved value.
     */
    private static final long SAVE_PROGRESS_DELAY = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
    /**
     * When an ad break ends with less than 2 s of stream left, onPlayheadUpdate treats it as a
     * post-roll and keeps the AdBreak state instead of returning to content.
     */
    private static final long POST_ROLL_LEAD_TIME_IN_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS);
    /**
     * Width of the look-ahead window, starting at the current player position, used to detect an
     * ad break about to begin when the player reports Ready.
     */
    private static final long ADDITIONAL_DURATION_PLAYER_POSITION = 100; // 100 milliseconds
    /**
     * A buffering spell longer than two minutes is reported through onPlayerError by the timer
     * armed in onPlayerStateChanged.
     */
    static final long BUFFER_STATE_TIMER_IN_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

    /**
     * Listings for the current and the next program. The pair fills the now/next labels, and their
     * start times give the current program length.
     */
    private static final int NUMBER_OF_PROGRAM_LISTINGS_NEEDED = 2;

    private ClosedCaptionsView _closedCaptionsView;
    private SurfaceView _surfaceView;
    private VideoPlayer _player;
    private ViewGroup _controlsOverlay;
    private ViewGroup _topControls;
    private ViewGroup _bufferControls;
    private ViewGroup _bottomControls;
    private ViewGroup _liveBottomControls;
    private TextView _showNameTextView;
    private TextView _titleTextView;
    private TextView _descriptionTextView;
    private TextView _ratingTextView;
    private CheckBox _captionsCheckBox;
    private TextView _captionsTextView;
    private TextView _liveStartTimeTextView;
    private TextView _liveNextShowTextView;
    private TextView _liveNextTimeTextView;
    private SeekBar _seekBar;
    private SeekBar _liveSeekBar;
    private TextView _currentTimeTextView;
    private TextView _endTimeTextView;
    private CheckBox _playCheckBox;
    private Button _replayButton;
    private Button _skipButton;
    /**
     * The previous episode's id is fetched through ContentService.fetchVideo when a PREVIOUS
     * remote command arrives.
     */
    private String _previousEpisodeUrl; // Video ID
    /**
     * Passed to ContentService.fetchEpisode by playNextEpisode when playback ends or a NEXT
     * command arrives.
     */
    private String _nextEpisodeUrl;
    private TextView _adCountTextView;
    private TextView _adCurrentTimeTextView;
    private TextView _adEndTimeTextView;
    private ViewGroup _adControls;
    private ViewGroup _adBottomControls;
    private SeekBar _adSeekBar;

    /** Ad breaks of the current stream. */
    protected List<AdBreak> _adBreaks;
    /**
     * The three seek bar maxima are cached once in onCreate and used to scale millisecond
     * positions into progress units.
     */
    private int _seekBarMax;
    private int _liveSeekBarMax;
    private int _adSeekBarMax;
    /**
     * Kept so a running ad seek bar animation can be cancelled before the next one starts.
     */
    private ValueAnimator _adSeekBarAnimator;
    /**
     * Set when a player is created or reset. initializePlayer calls prepare() only while it is
     * set, and shouldResumeAfterPause reads it to learn that the player was released.
     */
    private boolean _shouldPreparePlayer;
    /**
     * Set once the first VOD playhead or ad callback has measured the duration and built progress
     * points; resetAndPopulate clears it for a new episode.
     */
    private boolean _vodPlaybackControlsInitialized;
    /**
     * Set on the first live callback, which sends CLIP_START and PLAYHEAD_START.
     */
    private boolean _livePlaybackControlsInitialized;
    private boolean _isLive;
    private String _sessionId;
    private String _streamUrl;
    /**
     * Guards seekToDisplayPosition against nested calls while a seek is being applied.
     */
    private boolean _seekInProgress;
    /**
     * True from the first skip/replay step until seekToDisplayPosition runs. While it is set,
     * onPlayheadUpdate leaves the VOD seek bar and time label alone so the previewed position is
     * not overwritten.
     */
    private boolean _seekButtonPressed;
    /** Time to seek to in MS. */
    private long _requestedStreamPositionInMs;
    /**
     * Content position previewed by repeated skip/replay steps. offsetRequestedPosition adds to
     * it, and seekToDisplayPosition resets it to UNKNOWN_POSITION.
     */
    private long _requestedDisplayPositionInMs;
    /**
     * Set when the player reports Ready without play intent or when pause() runs; the next Ready
     * with play intent clears it and sends STATE_RESUME.
     */
    private boolean _playbackIsPaused;
    /**
     * Set by pause() while the activity is going to the background during an ad break;
     * handleVideoProgress reads it to call resumeAdBreak.
     */
    private boolean _pausedViewDuringAdBreak;
    /**
     * Set by pause() while the activity is going to the background during content playback;
     * handleVideoProgress reads it to call play() again unless the user asked to stay paused.
     */
    private boolean _pausedViewDuringPlayback;
    /**
     * True from onPause until onResume or play(). pause() records the background flags only while
     * it is set.
     */
    private boolean _viewIsPausingOrPaused;
    /**
     * Set when the user pauses explicitly, by remote command or by the play key while a background
     * pause is pending. handleVideoProgress then skips the automatic play() on return, and it also
     * blocks the continue view.
     */
    private boolean _doNotResumePlayingOnRegainFocus;
    /**
     * Set by the first play(); afterwards shouldShowContinueView returns false, so the continue
     * prompt appears only before playback has run.
     */
    private boolean _playbackHasStarted;
    /**
     * Chooses the hour-aware time format for the current and end labels; initializeDuration sets
     * it.
     */
    private boolean _displayHoursInTimeDisplay;
    /** Calculated field indicating the stream end time; will adjust for ads if necessary. */
    long _displayedEndTimeInMs;
    /** Raw value for the stream end time according to player. */
    private long _streamEndTimeInMs;
    /**
     * Start of the current live program in epoch ms, from the program listings.
     */
    private long _currentStartTimeInMs;
    /**
     * Content position of the last non-forced marker update, used to space updates by
     * SAVE_PROGRESS_DELAY.
     */
    private long _lastSavedProgressInMs;
    /**
     * Break position of the last AD_PROGRESS event, used to space those events by
     * AD_PROGRESS_DELAY_IN_MS.
     */
    private long _adLastSavedProgressInMs;
    /** Last sync point in the stream, cached for seeking. */
    private long _lastStreamPositionInMs;
    /**
     * Break position at which the current ad started; AD_PROGRESS reports the time elapsed since
     * this point.
     */
    private long _adStartPositionInMs;
    /**
     * Length of the current ad break; updateAdProgress counts it down.
     */
    private long _adBreakEndTime;
    /**
     * Index into _adBreaks of the break being played, used for ad analytics and for marking the
     * break watched when it ends.
     */
    private int _lastAdBreakIndex;
    /**
     * 1-based number of the ad last announced; 0 resets it at a break start so the first ad
     * triggers AD_START.
     */
    private int _lastAdNumber;
    /**
     * Maps stream positions to the analytics event due there. Entries are removed as they fire, so
     * each fires at most once until initializeProgressPoints rebuilds the map.
     */
    private Map<Long,VideoEvent> _progressPoints;
    /**
     * Saved resume marker, or a new empty Marker for live streams.
     */
    private Marker _videoProgress;
    private String _videoId;
    private VideoType _videoType;
    /**
     * True while program listings are being fetched, so the live playhead check does not start a
     * second fetch.
     */
    protected boolean _updatingLiveData;
    protected PlayerState _playerState;
    /**
     * State saved when connectivity is lost and restored when it returns.
     */
    private PlayerState _previousPlayerState;
    /**
     * Connectivity subscription held apart from _subscriptions and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable _connectionSubscription;
    /**
     * Buffering watchdog; a non-null handler means the timer is armed.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Continue-watching fragment while it is shown; it takes key events until a choice removes it.
     */
    private ContinueWatchingView _continueView;
    private WatchedAdService _watchedAdService;
    private WatchedVideoService _watchedVideoService;

    /**
     * Both runnables are method references held in fields so the same instances can be passed to
     * removeCallbacks when a hide is cancelled or rescheduled.
     */
    final Runnable _hideControlsRunnable = this::onHideControlsTimeout;
    private final Runnable _hideAdBottomControlsRunnable = this::onHideAdBottomControlsTimeout;
    /**
     * Handler built with the looper of the thread that constructs the activity; it posts the hide
     * runnables.
     */
    Handler _hideControlsHandler = new Handler();

    // Overrides:
    @Override
    protected final int getLayoutId()
    {
        // Layout must contain every view id looked up in onCreate; seek_bar must be a
        // SeekBarWithAdBreaks because setSeekBarAdBreaks casts it.
        return R.layout.video_player_activity;
    }

    @Override
    protected final int getTypeCode()
    {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // On a first launch the intent extras go to the base class in place of the missing
        // saved-state bundle.
        super.onCreate(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        _watchedAdService = ServiceLocator.get(WatchedAdService.class);
        _watchedVideoService = ServiceLocator.get(WatchedVideoService.class);

        if (_connectionSubscription == null)
        {
            // skip(1) drops the first emission, so onConnectionChanged sees only later
            // connectivity changes. Work runs on the io scheduler and results arrive on the main
            // thread where the views are touched.
            _connectionSubscription = ServiceLocator.get(ConnectivityService.class).observeConnected().skip(1).subscribeOn(_scheduler.io()).observeOn(_scheduler.mainThread()).subscribe(this::onConnectionChanged);
        }

        // Lazily create the shared event subject:
        if (EventSubject._instance == null)
        {
            // The static subject is created only if absent, so every instance subscribes to the
            // same stream that remote commands are published to.
            EventSubject._instance = io.reactivex.subjects.PublishSubject.create();
        }
        // Remote PlayerEvents are handled on the main thread; stream errors are only logged in
        // onEventStreamError.
        _subscriptions.add(EventSubject._instance.subscribeOn(_scheduler.io()).observeOn(_scheduler.mainThread()).subscribe(this::handlePlayerEvent, this::onEventStreamError));

        _surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        // Retrieve UI controls:
        _controlsOverlay = (ViewGroup) findViewById(R.id.video_controls_overlay);
        _adBottomControls = (ViewGroup) findViewById(R.id.ad_bottom_controls);
        _adControls = (ViewGroup) findViewById(R.id.ad_controls);
        _adCountTextView = (TextView) findViewById(R.id.ad_counter);
        _adCurrentTimeTextView = (TextView) findViewById(R.id.ad_current_time);
        _adEndTimeTextView = (TextView) findViewById(R.id.ad_end_time);
        _adSeekBar = (SeekBar) findViewById(R.id.ad_seek_bar);
        // Cached before hideAdControls so updateAdProgress can scale remaining time without asking
        // the view each tick.
        _adSeekBarMax = _adSeekBar.getMax();
        // Ad UI starts hidden; showAdControls reveals it when an unwatched VOD break starts.
        hideAdControls();

        _topControls = (ViewGroup) findViewById(R.id.top_controls);
        _bufferControls = (ViewGroup) findViewById(R.id.buffer_controls);
        _bottomControls = (ViewGroup) findViewById(R.id.bottom_controls);
        _liveBottomControls = (ViewGroup) findViewById(R.id.live_bottom_controls);
        _showNameTextView = (TextView) findViewById(R.id.show_name);
        _titleTextView = (TextView) findViewById(R.id.title);
        _descriptionTextView = (TextView) findViewById(R.id.description);
        _ratingTextView = (TextView) findViewById(R.id.rating);
        _liveStartTimeTextView = (TextView) findViewById(R.id.live_start_time);
        _liveNextShowTextView = (TextView) findViewById(R.id.live_next_show_name);
        _liveNextTimeTextView = (TextView) findViewById(R.id.live_next_time);
        // Runs while _playerState is still null (not Paused) and _isLive is still false, so it
        // hides the overlay, the top controls and the VOD bottom controls.
        hideControls(false);
        _captionsCheckBox = (CheckBox) findViewById(R.id.captions_checkbox);
        _captionsTextView = (TextView) findViewById(R.id.captions_text);
        _closedCaptionsView = (ClosedCaptionsView) findViewById(R.id.subtitles);
        // Captions start off: the label reads off, the caption view is gone and the checkbox is
        // unchecked, matching what updateCaptions would show for an unchecked box.
        _captionsTextView.setText(getString(R.string.off));
        _closedCaptionsView.setVisibility(View.GONE);
        _captionsCheckBox.setChecked(false);
        // Focus changes restyle the captions checkbox; clicks toggle caption visibility.
        _captionsCheckBox.setOnFocusChangeListener(this::onCaptionsFocusChanged);
        _captionsCheckBox.setOnClickListener(this::onCaptionsClicked);
        _seekBar = (SeekBar) findViewById(R.id.seek_bar);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Content position chosen by the latest user drag; kept between callbacks so
            // onStopTrackingTouch can seek to it.
            private long _progress;

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(fromUser)
                {
                    // Scales bar units to content ms. With _displayedEndTimeInMs 1,800,000, a max
                    // of 1000 and progress 250, _progress is 450,000.
                    _progress = Math.round((double)_displayedEndTimeInMs * progress / seekBar.getMax());
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar)
            {
                // The seek happens once on release, not on every drag step, and then the controls
                // are shown again, which restarts the hide timer.
                seekToDisplayPosition(_progress);
                showControls(false);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar)
            {
                // Auto-hide is cancelled while the user drags so the bar does not vanish mid-drag.
                _hideControlsHandler.removeCallbacks(_hideControlsRunnable);
            }
        });
        _seekBarMax = _seekBar.getMax();

        _liveSeekBar = (SeekBar) findViewById(R.id.live_seek_bar);
        _liveSeekBarMax = _liveSeekBar.getMax();
        // The live bar's progress layer is tinted with the theme colour using MULTIPLY, so only
        // that layer changes.
        LayerDrawable liveSeekBarLayer = (LayerDrawable) _liveSeekBar.getProgressDrawable();
        Drawable progressDrawable = liveSeekBarLayer.findDrawableByLayerId(android.R.id.progress);
        progressDrawable.setColorFilter(ThemeColors.get("colorOne"), PorterDuff.Mode.MULTIPLY);

        _currentTimeTextView = (TextView) findViewById(R.id.current_time);
        _endTimeTextView = (TextView) findViewById(R.id.end_time);
        _playCheckBox = (CheckBox) findViewById(R.id.play);
        // Unchecked shows the pause icon and checked shows the play icon; play() unchecks the box
        // and pause() checks it.
        _playCheckBox.setBackground(new DrawableBuilder(getApplicationContext(), R.drawable.ic_video_pause).withCheckedDrawable(R.drawable.ic_video_play).build());
        _playCheckBox.setOnClickListener(this::onPlayClicked);
        _replayButton = (Button) findViewById(R.id.replay);
        _replayButton.setOnClickListener(this::onReplayClicked);
        _skipButton = (Button) findViewById(R.id.skip);
        _skipButton.setOnClickListener(this::onSkipClicked);

        // Populate initial video data (everything except stream URL):
        resetAndPopulate(findDataContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared before the marker path runs so pause() calls made afterwards are not taken for
        // background pauses.
        _viewIsPausingOrPaused = false;

        // Live streams skip the saved-marker lookup and pass a new Marker to handleVideoProgress.
        if(findDataContext()._isLive)
        {
            handleVideoProgress(new Marker());
        }
        else
        {
            // VOD asks WatchedVideoService for this video's saved marker. Success goes through
            // handleVideoProgress; a failure just restarts the player without resuming.
            _subscriptions.add(_watchedVideoService.getMarker(_videoId).subscribe(this::onMarkerLoaded, this::onMarkerLoadError));
        }
    }

    @Override
    public void finish()
    {
        // Only a root view exits its data context, and only while connected; offline, a network
        // error is shown instead. The activity finishes in both cases.
        if (findDataContext()._isRootView)
        {
            final ConnectivityService connectionChecker = ServiceLocator.get(ConnectivityService.class);

            if (connectionChecker.isConnected())
            {
                findDataContext().exit();
            }
            else
            {
                ErrorHandler.handle(new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR));
            }
        }

        super.finish();
    }

    @Override
    protected void onPause()
    {
        // Set before pause() so pause() records whether content or an ad was playing when the
        // activity left the foreground.
        _viewIsPausingOrPaused = true;

        // Skipped once the state is Exiting, set by back press and onDestroy.
        if (_playerState != PlayerState.Exiting)
        {
            _log.debug("executeOnPause _playerState: " + _playerState);
            pause();
        }

        super.onPause();
    }

    @Override
    public void onStop()
    {
        // The watchdog is cancelled before release so it cannot report a buffering error for a
        // player that is gone. Releasing here means the next onResume builds a new player.
        cancelBufferTimer();
        _log.debug("onStop");
        trackEvent(VideoEvent.CLIP_STOP);
        setPlayerState(PlayerState.Stopped);
        releasePlayer();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        _log.debug("onDestroy");
        // Exiting makes onPause skip pausing and onPlayerError ignore late errors.
        setPlayerState(PlayerState.Exiting);

        if (_connectionSubscription != null)
        {
            _connectionSubscription.dispose();
        }

        super.onDestroy();
    }

    /** Possibly handle user input key press. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys are routed by state: with no player, to the continue view; during an ad break, to
        // the ad controls; for live, to the caption control. In VOD, key-down gives pressed
        // feedback and builds up skip/replay offsets, and onKeyUp performs the actual seek or play
        // toggle.
        boolean handled = false;

        if (_player == null)
        {
            if (_continueView != null)
            {
                handled = _continueView.onKeyDown(keyCode, event);
            }
        }
        else if (_playerState == PlayerState.AdBreak)
        {
            // Ad break:
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
            {
                // Any key other than BACK or HOME brings up the ad bottom controls and restarts
                // their 5 s hide timer.
                _hideControlsHandler.removeCallbacks(_hideAdBottomControlsRunnable);
                ViewUtils.show(_controlsOverlay, false);
                ViewUtils.show(_adBottomControls, false);
                _hideControlsHandler.postDelayed(_hideAdBottomControlsRunnable, HIDE_CONTROLS_DELAY_IN_MS);
            }
        }
        else if (_isLive)
        {
            // Live:
            if (!_captionsCheckBox.hasFocus())
            {
                // Live has no seek or play controls, so focus is kept on the captions checkbox.
                _captionsCheckBox.requestFocus();
            }

            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
            {
                showControls(false);
            }
        }
        else if (_playerState != PlayerState.ResumePlayback)
        {
            // VOD:
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Key-down gives only the pressed look; the toggle itself happens on key-up.
                    if (_playCheckBox.hasFocus()) // Focus was on "Play" with remote controller.
                    {
                        _playCheckBox.setPressed(true);
                    }

                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    _replayButton.setPressed(true);
                    // Auto-repeated key-downs from a held key each add one replay step to the
                    // preview. With a 10 s step and content at 600,000, three repeats preview
                    // 570,000, and the single seek happens on key-up.
                    offsetRequestedPosition(-ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.REPLAY_TIME_IN_MS));
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (_skipButton != null)
                    {
                        _skipButton.setPressed(true);
                    }
                    // Skip steps work the same way forward; offsetRequestedPosition clamps the
                    // total to the content duration.
                    offsetRequestedPosition(ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.SKIP_TIME_IN_MS));
                    handled = true;
                    break;

                // Down and up move focus between the play control and the captions control.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    _playCheckBox.requestFocus();
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    _captionsCheckBox.requestFocus();
                    handled = true;
                    break;

                default:
                    break;
            }

            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
            {
                showControls(false);
            }
        }

        // Unhandled keys, BACK among them, fall through to the base activity.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // While the continue prompt is showing, it gets key-ups first.
        if (_playerState == PlayerState.ResumePlayback && _continueView != null)
        {
            handled = _continueView.onKeyUp(keyCode, event);
        }
        else if (_player != null)
        {
            if (_playerState == PlayerState.AdBreak)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                {
                    // BACK or HOME during an ad pauses the player directly; pause() is not called,
                    // so the state stays AdBreak.
                    _player.pause();
                }
            }
            else if (_isLive)
            {
                // Centre or play/pause on the focused captions control toggles caption visibility.
                if (_captionsCheckBox.hasFocus() &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                {
                    updateCaptions();
                    handled = true;
                }

                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
                {
                    showControls(false);
                }
                else
                {
                    // BACK or HOME on live pauses the player directly; pause() would not pause a
                    // live player.
                    _player.pause();
                }
            }
            else
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_HOME:
                        _player.pause();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                        if (_playCheckBox.hasFocus()) // Focus was on "Play" with remote controller.
                        {
                            // A pending background pause means the activity is returning from the
                            // background. Pressing play then cancels the automatic resume instead
                            // of toggling, and playback stays paused.
                            if (_pausedViewDuringPlayback)
                            {
                                _pausedViewDuringPlayback = false;
                                _doNotResumePlayingOnRegainFocus = true;
                            }
                            else
                            {
                                togglePlayPause();
                            }
                            _playCheckBox.setPressed(false);
                        }
                        else
                        {
                            // With focus off the play control, centre toggles captions instead.
                            updateCaptions();
                        }

                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // When key-down left no preview, one step is applied here so a lone key-up
                        // still seeks.
                        if (_requestedDisplayPositionInMs == UNKNOWN_POSITION)
                        {
                            offsetRequestedPosition(-ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.REPLAY_TIME_IN_MS));
                        }
                        // Seeks once to the accumulated preview, which also clears it.
                        seekToDisplayPosition(_requestedDisplayPositionInMs);

                        _replayButton.setPressed(false);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (_requestedDisplayPositionInMs == UNKNOWN_POSITION)
                        {
                            offsetRequestedPosition(ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.SKIP_TIME_IN_MS));
                        }
                        seekToDisplayPosition(_requestedDisplayPositionInMs);

                        if (_skipButton != null)
                        {
                            _skipButton.setPressed(false);
                        }
                        handled = true;
                        break;
                    default:
                        break;
                }

                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)
                {
                    showControls(false);
                }
            }
        }

        return handled || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Exiting is set first so the onPause that follows does not pause and late player errors
        // are ignored.
        setPlayerState(PlayerState.Exiting);
        // Deep-linked sessions exit their data context and finish instead of using the normal back
        // navigation.
        if (findDataContext()._isDeeplink)
        {
            findDataContext().exit();
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Receives playback state changes from the video player.
     * @param playWhenReady
     *  {@code true} if the player is (or will be) ready to play media, {@code false} otherwise.
     * @param playbackState
     *  1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        switch (playbackState)
        {
            case 5: // Ended
                // Clip completion counts only for VOD content that ended while meant to play, not
                // for the end of a live stream or an ad break.
                if(playWhenReady && !_isLive && _playerState != PlayerState.AdBreak)
                {
                    trackEvent(VideoEvent.CLIP_COMPLETE);

                    if(_videoType == VideoType.SHORTFORM)
                    {
                        trackEvent(VideoEvent.SHORT_FORM_COMPLETE);
                    }
                }
                hideBufferControls();

                // Forces a marker save at the full content length. 1800 s gives 1,800,000 ms,
                // above the 2% threshold, so the marker is saved at the end.
                saveProgress(findDataContext()._durationInSeconds * 1000, true);

                // Ending with play intent moves on to the next episode automatically.
                if (playWhenReady)
                {
                    trackEvent(VideoEvent.STATE_ENDED);

                    playNextEpisode();
                }
                cancelBufferTimer();
                break;
            case 3: // Buffering
                showBufferControls();
                trackEvent(VideoEvent.STATE_BUFFERING);

                // Report an error if the player stays in the buffering state for too long:
                if(mHandler == null) {
                    mHandler = new Handler();
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onPlayerError(new Exception("Player is not resumed from Buffer state since "+ BUFFER_STATE_TIMER_IN_MS  +" milliseconds"));
                        }
                    };
                    mHandler.postDelayed(mRunnable, BUFFER_STATE_TIMER_IN_MS);
                }
                break;
            case 4: // Ready
                if (playWhenReady)
                {
                    // A paused player becoming ready to play again counts as a resume.
                    if(_playbackIsPaused)
                    {
                        _playbackIsPaused = false;
                        trackEvent(VideoEvent.STATE_RESUME);
                    }

                    // STATE_PLAYING is not sent during an ad break, before any state is set, or
                    // when an unwatched break is about to start.
                    if (_playerState != null && _playerState != PlayerState.AdBreak)
                    {
                        boolean isAdBreak = false;

                        // If content is playing, check whether an unwatched ad break is about to start:
                        if (!_adBreaks.isEmpty())
                        {
                            // Looks for a break between the current position and 100 ms ahead of
                            // it.
                            AdBreak adBreak = AdBreakUtils.findAdBreak( _adBreaks, _player.getCurrentPosition(),  _player.getCurrentPosition() + ADDITIONAL_DURATION_PLAYER_POSITION);

                            // Zero-length breaks and breaks already watched for this video do not
                            // hold back STATE_PLAYING.
                            if (adBreak != null && adBreak.getDuration() > 0 && !_watchedAdService.isWatched(_videoId, adBreak.breakId))
                            {
                                isAdBreak = true;
                            }
                        }

                        if (!isAdBreak)
                        {
                            trackEvent(VideoEvent.STATE_PLAYING);
                        }
                    }
                }
                else
                {
                    // Ready without play intent means paused; only VOD reports it.
                    _playbackIsPaused = true;

                    // Exclude pause event for live stream
                    if (!_isLive)
                    {
                        trackEvent(VideoEvent.STATE_PAUSED);
                    }
                }
                hideBufferControls();
                cancelBufferTimer();
                break;
            case 1: // Idle
                trackEvent(VideoEvent.STATE_IDLE);
                hideBufferControls();
                cancelBufferTimer();
                break;
            case 2: // Preparing
                trackEvent(VideoEvent.STATE_PREPARING);
                hideBufferControls();
                cancelBufferTimer();
                break;
            default:
                // Unknown states only hide the buffering UI.
                hideBufferControls();
                break;
        }
    }

    private void cancelBufferTimer()
    {
        // Removes the pending runnable and drops the handler so the next buffering spell arms a
        // new timer.
        if(mHandler != null)
        {
            if(mRunnable != null)
            {
                mHandler.removeCallbacks(mRunnable);
            }

            mHandler = null;
        }
    }

    /**
     * Receives playhead position updates from the video player.
     * @param positionMs the stream position in MS, including ad breaks.
     */
    @Override
    public final void onPlayheadUpdate(long positionMs)
    {
        // A playhead update while the state is AdBreak is treated as the end of that break. The
        // break is closed, a deferred seek is applied and content analytics resume before the
        // normal content handling below.
        VideoEvent progressAction = null;

        if(_playerState == PlayerState.AdBreak)
        {
            // Clears any pending skip target that playAdBreak may have set for the finished break.
            _player.setPendingSeekPosition(UNKNOWN_POSITION);

            if(!_isLive)
            {
                // VOD marks the finished break watched, so later seeks across it and playAdBreak
                // skip it.
                AdBreak lastAdBreak = _adBreaks.get(_lastAdBreakIndex);
                _watchedAdService.markWatched(_videoId, lastAdBreak.breakId);
            }

            trackEventWithValue(VideoEvent.AD_END, _lastAdBreakIndex);
            trackEventWithValue(VideoEvent.STATE_AD_BREAK_END, _lastAdBreakIndex);

            // Send the playing state unless the finished break was a post-roll.
            final AdBreak adBreakState = _adBreaks.get(_lastAdBreakIndex);
            // Returning to content after a post-roll is not reported as playing.
            if ((adBreakState != null) && (AdPosition.fromValue(adBreakState.position) != AdPosition.POSTROLL))
            {
                trackEvent(VideoEvent.STATE_PLAYING);
            }

            setPlayerState(PlayerState.Playing);

            // Perform the seek that was postponed until the ad break ended:
            if (_requestedStreamPositionInMs != UNKNOWN_POSITION)
            {
                // A forward seek across an unwatched break was postponed in seekToDisplayPosition.
                // For example, a user at content 5 min asks for 20 min, the player goes to the
                // break at 10 min first, and the stored stream target is sought here once the ad
                // is done.
                _lastStreamPositionInMs = _requestedStreamPositionInMs;
                seekTo(_requestedStreamPositionInMs);
                _requestedStreamPositionInMs = UNKNOWN_POSITION;
            }

            findDataContext()._activeAd = null;
            hideAdControls();

            // Content resumes only if more than 2 s of stream remain. With a stream end of
            // 1,900,000, position 1,897,000 resumes (1,899,000 < 1,900,000), while 1,898,500 falls
            // to the post-roll branch.
            if(!_isLive && (positionMs + POST_ROLL_LEAD_TIME_IN_MS) < _streamEndTimeInMs)
            {
                if(_vodPlaybackControlsInitialized)
                {
                    // Setup additional segment data prior to playhead start analytics event
                    updateSegment(positionMs);

                    trackEvent(VideoEvent.CLIP_START);
                    trackPlayheadEvent(VideoEvent.PLAYHEAD_UPDATE, positionMs);
                }
            }
            else if(_isLive)
            {
                if(_livePlaybackControlsInitialized)
                {
                    trackPlayheadEvent(VideoEvent.PLAYHEAD_UPDATE, positionMs);
                }

                if (_isLive)
                {
                    // Only the active ad break is kept for livestreams, so remove any others.
                    AdBreak activeBreak = AdBreakUtils.findAdBreak(_adBreaks, positionMs, positionMs);

                    Iterator<AdBreak> iterator = _adBreaks.iterator();
                    while (iterator.hasNext())
                    {
                        AdBreak breakToRemove = iterator.next();
                        if (!breakToRemove.equals(activeBreak))
                        {
                            iterator.remove();
                            _player.removeAdBreak(breakToRemove);

                            final VideoDataContext videoDataContext = findDataContext();
                            if (breakToRemove != null && videoDataContext._adBreaks != null && videoDataContext._adBreaks.size() > 0)
                            {
                                // Removes matching breaks from the data context's list as well, so
                                // a later live ad update does not bring them back.
                                Iterator<AdBreak> contextIterator = videoDataContext._adBreaks.iterator();
                                while (contextIterator.hasNext())
                                {
                                    if (contextIterator.next().equals(breakToRemove))
                                    {
                                        contextIterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Near the end of the stream: remain in the ad break state.
                setPlayerState(PlayerState.AdBreak);
            }
        }

        // The first callback with a known position measures the duration and builds the progress
        // points; the method does nothing after that.
        initializePlaybackControlsIfNeeded(positionMs); // Will only initialize playback controls if needed.

        // live update the seek bar
        if(_isLive)
        {
            // Live progress is based on the current time in the live time zone.
            Calendar current = Calendar.getInstance(TimeZone.getTimeZone(ServiceLocator.get(ConfigProvider.class).getString(StringConfigurationKey.LIVE_TIME_ZONE_ID)));
            long currentTimeInMillis = current.getTimeInMillis();
            long elapsedTimeInMs = currentTimeInMillis - _currentStartTimeInMs;
            // Progress is elapsed time over program length. A 3,600,000 ms program that is 900,000
            // ms in, with a max of 1000, gives 250.
            int progress = Math.round((float)elapsedTimeInMs / _displayedEndTimeInMs * _liveSeekBarMax);

            if(_liveSeekBar != null)
            {
                _liveSeekBar.setProgress(progress);
            }

            // Reload the program listings once the current program has ended.
            // Once the program has run past its length, the listings are reloaded, but only if no
            // reload is already running.
            if(elapsedTimeInMs > _displayedEndTimeInMs && !_updatingLiveData)
            {
                _updatingLiveData = true;
                String logInfo = String.format("setLiveSeekBarProgress populateLiveStreamProgramListingInfo currentTimeInMs: %s elapsedTimeInMs: %s progress: %s _displayedEndTimeInMs: %s",currentTimeInMillis, elapsedTimeInMs, progress, _displayedEndTimeInMs);
                _log.debug(logInfo);
                populateLiveStreamProgramListingInfo();
            }
        }
        else if (!_seekButtonPressed)
        {
            // VOD displays the content time, without the ads.
            final long contentPositionMs = toContentPosition(positionMs);

            setSeekBarProgress(contentPositionMs);
            setCurrentTimeText(contentPositionMs);

            // Marker updates are spaced out: last saved 60,000 and content 70,001 differ by
            // 10,001, which is over 10,000, so the marker is updated.
            if (contentPositionMs - _lastSavedProgressInMs > SAVE_PROGRESS_DELAY)
            {
                saveProgress(contentPositionMs, false);
                _lastSavedProgressInMs = contentPositionMs;
            }

            // process progress actions
            long activePoint = -1;
            // Takes the first point, in insertion order, that lies in [last position - 2000,
            // current position] while the playhead moves forward. With last 449,000, current
            // 450,500 and a point at 450,000, the point fires. Backward moves fire nothing, and at
            // most one point fires per update.
            for (Long point : _progressPoints.keySet())
            {
                if (activePoint == -1)
                {
                    if ((_lastStreamPositionInMs - PROGRESS_ACTION_BUFFER_IN_MS <= point && point <= positionMs) &&
                        positionMs > _lastStreamPositionInMs)
                    {
                        activePoint = point;
                    }
                }
            }

            if (activePoint != -1)
            {
                // Removing the entry keeps the same quarter from firing again after small rewinds.
                progressAction = _progressPoints.remove(activePoint);
            }
            if (progressAction != null)
            {
                updateSegment(positionMs);
                trackEvent(progressAction);
            }
        }

        // Stored as the lower bound of the next progress window and as the base for seek and
        // resume checks.
        _lastStreamPositionInMs = positionMs;
        updateDataContextPosition(_lastStreamPositionInMs);
    }

    @Override
    public final void playAdBreak(int breakId)
    {
        // breakId is used as a list index into _adBreaks. A break already watched gets a pending
        // seek to its end so the player passes over it.
        AdBreak adBreak = _adBreaks.get(breakId);
        if(_watchedAdService.isWatched(_videoId, adBreak.breakId))
        {
            _player.setPendingSeekPosition(adBreak.getEndPosition());
        }
    }

    /**
     * Called by the video player while an ad break is reached or playing.
     */
    @Override
    public final void onAdBreakTriggered(long durationMs, long cappedDurationInMs, long adBreakDurationInMs, int adBreakIndex)
    {
        // durationMs is used as the current stream position here, both for the first-time
        // initialization and for the data context position.
        initializePlaybackControlsIfNeeded(durationMs); // Will only initialize playback controls if needed.

        if(!_isLive) // All real ad breaks in VOD pass through this branch.
        {
            // While Playing, this is the first callback of a break; later callbacks of the same
            // break arrive in the AdBreak state.
            if(_playerState == PlayerState.Playing)
            {
                if(_vodPlaybackControlsInitialized)
                {
                    // Content analytics close the current clip before the break starts.
                    trackEvent(VideoEvent.CLIP_COMPLETE);
                }

                AdBreak adBreak = _adBreaks.get(adBreakIndex);
                if(_watchedAdService.isWatched(_videoId, adBreak.breakId))
                {
                    // A break already watched is skipped by seeking to cappedDurationInMs +
                    // durationMs.
                    seekTo(cappedDurationInMs + durationMs);
                }
                else
                {
                    // An unwatched break switches to the AdBreak state, resets the ad counter and
                    // swaps the content controls for the ad controls sized to the break length.
                    setPlayerState(PlayerState.AdBreak);

                    _lastAdBreakIndex = adBreakIndex;
                    _lastAdNumber = 0;

                    hideControls(false);
                    showAdControls(adBreakDurationInMs);

                    //Adjust time for seeking within or across ad breaks.
                    if (_requestedStreamPositionInMs == UNKNOWN_POSITION)
                    {
                        saveProgress(toContentPosition(adBreak.getStartPosition()), true);
                    }
                    trackEventWithValue(VideoEvent.STATE_AD_BREAK_START, _lastAdBreakIndex);
                }
            }
            else if(_playerState == PlayerState.AdBreak)
            {
                // Later callbacks within a break drive the per-ad analytics and the countdown.
                handleAdProgress(adBreakIndex, cappedDurationInMs);
            }
        }
        else
        {
            // LIVE HANDLING:
            if(_playerState == PlayerState.Playing)
            {
                // Live breaks are tracked for analytics but show no ad UI, so the ad controls stay
                // hidden.
                setPlayerState(PlayerState.AdBreak);
                _lastAdBreakIndex = adBreakIndex;
                _lastAdNumber = 0;
                hideAdControls();

                trackEventWithValue(VideoEvent.STATE_AD_BREAK_START, _lastAdBreakIndex);
            }
            else if (_playerState == PlayerState.AdBreak)
            {
                handleAdProgress(adBreakIndex, cappedDurationInMs);
            }
        }

        updateDataContextPosition(durationMs);
    }

    @Override
    public final void onCaptionsUpdated(final List<?> cues)
    {
        // Cues reach the caption view even while captions are off; updateCaptions only changes its
        // visibility.
        _closedCaptionsView.setCues(cues);
    }

    /**
     * Receives error events from the video player.
     */
    @Override
    public final void onPlayerError(Exception error)
    {
        // Errors are ignored once Exiting. Otherwise the error is tracked, and then a lost
        // connection shows a network error, an offline device shows nothing, and anything else
        // resets playback and reports a player error.
        _log.error("IVideoPlayer.onError " + error.getMessage(), error);

        try
        {
            if (_playerState != PlayerState.Exiting)
            {
                trackError(VideoEvent.STATE_ERROR, error);

                if(_playerState == PlayerState.LostConnection)
                {
                    _log.warn("VideoPlayerView: Handling lost connection error.", error);
                    ErrorHandler.handle(new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR));
                    return;
                }

                if (!ServiceLocator.get(ConnectivityService.class).isConnected())
                {
                    // Do not display any video playback errors if there is no internet connection.
                    return;
                }
                else
                {
                    // Playback is reset before the error is reported.
                    ServiceLocator.get(PlaybackReset.class).reset();
                }

                // Wrap player exception in Discovery exception and report it:
                ErrorHandler.handle(new DiscoveryException(MessageType.VIDEO_PLAYER_ERROR, error.getMessage(), error));
            }
        }
        catch(Exception ex)
        {
            // This is the last resort if any Exception occurs.
            _log.error("IVideoPlayer.onError error displaying errorview", error);
            // If reporting fails, a generic ErrorScreen is shown as the final fallback.
            new ErrorScreen()
            {
            }.show();
        }

    }

    @Override
    public final void onBitrateUpdated(final BitrateInfo bitrateInfo)
    {
        // Updates without a context, info or format are dropped before any field is written.
        if(findDataContext() == null || bitrateInfo == null || bitrateInfo.getFormat() == null)
        {
            return;
        }

        // Bitrate and framerate are stored on the context before STATE_BITRATE, so the event
        // carries the new values.
        findDataContext()._bitrate = bitrateInfo.getBitrate();
        findDataContext()._framerate = bitrateInfo.getFramerate();
        trackEvent(VideoEvent.STATE_BITRATE);
    }

    // View specific event handlers:
    private void onMarkerLoaded(final Marker marker) throws Exception
    {
        handleVideoProgress(marker);
    }

    private void onMarkerLoadError(final Throwable throwable) throws Exception
    {
        // A failed marker load does not block playback; the player restarts from the beginning.
        restartPlayer();
    }

    private void handleVideoProgress(final Marker marker)
    {
        _videoProgress = marker;

        // Tried in order: continue prompt for a valid marker before playback began, resume for a
        // player released while playing in the background, otherwise a plain restart.
        if (shouldShowContinueView(_displayedEndTimeInMs))
        {
            showContinueViewOrResume();
        }
        else if (shouldResumeAfterPause())
        {
            resumePlayback();
        }
        else
        {
            restartPlayer();
        }

        // An ad break interrupted by the background picks up again in the AdBreak state rather
        // than Playing.
        if (_pausedViewDuringAdBreak)
        {
            _pausedViewDuringAdBreak = false;
            resumeAdBreak();
        }

        if (_pausedViewDuringPlayback)
        {
            _pausedViewDuringPlayback = false;
            // An explicit user pause is kept across the return; the flag is consumed so the next
            // return behaves normally.
            if (_doNotResumePlayingOnRegainFocus)
            {
                _doNotResumePlayingOnRegainFocus = false;
                return;
            }
            play();
        }
    }

    private void onPlayClicked(final View view)
    {
        togglePlayPause();
        showControls(false);
    }

    private void onReplayClicked(final View view)
    {
        // A click is one replay step plus an immediate seek, unlike key handling, which can build
        // up several steps.
        offsetRequestedPosition(-ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.REPLAY_TIME_IN_MS));
        seekToDisplayPosition(_requestedDisplayPositionInMs);
        showControls(false);
    }

    private void onSkipClicked(final View view)
    {
        offsetRequestedPosition(ServiceLocator.get(ConfigProvider.class).getInt(IntConfigurationKey.SKIP_TIME_IN_MS));
        seekToDisplayPosition(_requestedDisplayPositionInMs);
        showControls(false);
    }

    private void resetAndPopulate(final DataContext dataContext)
    {
        // Clears state, seek previews, the last position and the save bookkeeping so a new episode
        // starts fresh. Clearing _vodPlaybackControlsInitialized makes the next playhead measure
        // the new duration and progress points.
        setPlayerState(PlayerState.Stopped);
        _vodPlaybackControlsInitialized = false;
        _requestedStreamPositionInMs = UNKNOWN_POSITION;
        _requestedDisplayPositionInMs = UNKNOWN_POSITION;
        _lastStreamPositionInMs = UNKNOWN_POSITION;
        _lastSavedProgressInMs = 0;
        _seekButtonPressed = false;
        _seekInProgress = false;

        populateDataContext(dataContext);
    }

    private void onConnectionChanged(final Boolean online) throws Exception
    {
        // On reconnect the state saved at disconnect comes back and the buffering spinner hides.
        if (online)
        {
            // Restore the previous player state:
            setPlayerState(_previousPlayerState);
            hideBufferControls();
        }
        else
        {
            // The current state is saved before LostConnection replaces it, so a player error in
            // the meantime is reported as a network error.
            _previousPlayerState = _playerState;
            setPlayerState(PlayerState.LostConnection);
            showBufferControls();
        }
    }

    private void handlePlayerEvent(final PlayerEvent event) throws Exception
    {
        // Only PlayheadEvents are acted on; other PlayerEvents are ignored.
        if(event instanceof PlayheadEvent)
        {
            PlayheadEvent playhead = (PlayheadEvent) event;
            _log.info("CloudMessagingSubject playhead Event: " +  JsonUtils.toJson(playhead));
            switch(playhead._action)
            {
                case FULL_EPISODE_START:

                    // Restart-from-start has no meaning for live and is ignored.
                    if (findDataContext()._isLive)
                    {
                        return;
                    }

                    // Seek back to start without prompting user.
                    seekTo(0);
                    break;

                case NEXT:
                    playNextEpisode();
                    break;

                case PREVIOUS:
                    // Nothing happens when there is no previous episode id.
                    if (!Strings.isNullOrEmpty(_previousEpisodeUrl))
                    {
                        _subscriptions.add(ContentService.fetchVideo(_previousEpisodeUrl).subscribeOn(_scheduler.io()).observeOn(_scheduler.mainThread()).subscribe(this::onPreviousEpisodeLoaded, this::onPreviousEpisodeError));
                    }
                    break;
                case STATE_PAUSED:
                {
                    // Remote pause and seek commands are ignored while an ad plays.
                    if(_playerState == PlayerState.AdBreak)
                    {
                        return;
                    }

                    // A remote pause counts as an explicit pause, so the next foreground return
                    // does not auto-play.
                    _doNotResumePlayingOnRegainFocus = true;
                    pause();
                    break;
                }

                case PLAYHEAD_SEEK:
                    if(_playerState == PlayerState.AdBreak)
                    {
                        return;
                    }
                    // The offset is applied to the current content position, then sought at once.
                    offsetRequestedPosition(playhead.getOffset());
                    seekToDisplayPosition(_requestedDisplayPositionInMs);
                    break;
                case PLAYHEAD_RESUME:
                    // Clears the explicit-pause flag and plays; it then falls through into
                    // default, which does nothing.
                    _doNotResumePlayingOnRegainFocus = false;
                    play();

                default:
                    break;
            }
        }
    }

    private void onEventStreamError(final Throwable throwable) throws Exception
    {
        // There is no terminal handling for this failure.
        _log.error("getEventStream", throwable);
    }

    private void onCaptionsFocusChanged(final View view, final boolean checked)
    {
        // Change the background when the focus changes:
        final Context context = view.getContext();
        if (checked)
        {
            _captionsCheckBox.setBackgroundColor(ThemeColors.get("colorThree"));
            _captionsCheckBox.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            _captionsCheckBox.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
            _captionsCheckBox.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black));
        }
    }

    private void onCaptionsClicked(final View view)
    {
        updateCaptions();
        showControls(false);
    }

    private void updateSegment(long positionMs)
    {
        // The segment is worked out from the ad break layout at the given stream position and
        // stored for later analytics events.
        findDataContext()._segment = AdBreakUtils.getSegment(_adBreaks, positionMs);
    }

    private void populateDataContext(final DataContext dataContext)
    {
        // The context is stored as the view model before anything reads from it.
        _viewModel = dataContext;
        if (dataContext instanceof VideoDataContext)
        {
            // Populate video info UI and start content for what is being played, based on new custom data:
            final VideoDataContext videoDataContext = (VideoDataContext) dataContext;

            _videoType = VideoTypeResolver.resolve(videoDataContext);
            _sessionId = videoDataContext._sessionId;

            // Live hides the VOD bottom bar, loads the stream URL and ad breaks, and starts
            // fetching program listings. It also registers populateLiveStreamInformation so later
            // live ad updates refresh the break list.
            if (videoDataContext._isLive)
            {
                _isLive = true;

                ViewUtils.hide(_bottomControls, false);
                populateLiveStreamInformation(videoDataContext);
                populateLiveStreamProgramListingInfo();

                // Callback to update live ad breaks
                videoDataContext._onLiveAdStreamUpdated = this::populateLiveStreamInformation;

                trackEvent(VideoEvent.LIVE_STREAM_START);
                trackEvent(VideoEvent.LIVE_STREAM);
            }
            else
            {
                _isLive = false;

                // VOD hides the live bar and loads metadata, ad breaks and episode links.
                ViewUtils.hide(_liveBottomControls, false);
                populateVideoInformation(videoDataContext);
            }
        }
    }

    private void populateLiveStreamInformation(final VideoDataContext videoDataContext)
    {
        _streamUrl = videoDataContext._streamUrl;

        // Starts from an empty list so a context without breaks leaves none from an earlier
        // stream.
        _adBreaks = new ArrayList<>();

        if (videoDataContext._adBreaks != null)
        {
            // Live video data can and should have a more current list of breaks on updates:
            _adBreaks = videoDataContext._adBreaks;

            // A player created later takes the breaks from _adBreaks.
            for (AdBreak adBreak : _adBreaks)
            {
                if (_player != null) _player.addAdBreak(adBreak);
            }
        }
    }

    private void populateLiveStreamProgramListingInfo()
    {
        // Set before the request; success and error handlers both clear it.
        _updatingLiveData = true;

        // Collect and process the next two program listings:
        _subscriptions.add(ContentService.fetchProgramListings(NUMBER_OF_PROGRAM_LISTINGS_NEEDED)
                      .subscribeOn(_scheduler.io()).observeOn(_scheduler.mainThread())
                      .subscribe(this::onProgramListingsLoaded, this::onProgramListingsError));
    }

    private void onProgramListingsLoaded(final List list) throws Exception
    {
        // The raw listing list is parsed by ListingService into LiveProgramInfo holding current
        // and next program details.
        final LiveProgramInfo liveProgramInfo = ServiceLocator.get(ListingService.class).parse(LiveProgramInfo.class,
                new ProgramListingRequest(list, null));

        final VideoDataContext videoDataContext = findDataContext();
        // Show name and title also go on the data context, so analytics and other readers see the
        // current live program.
        videoDataContext._showName = liveProgramInfo._currentShowName;
        videoDataContext._title = liveProgramInfo._title;

        // Labels are set only when the live info views exist.
        if (_showNameTextView != null)
        {
            _showNameTextView.setText(liveProgramInfo._currentShowName);
            _titleTextView.setText(liveProgramInfo._title);
            _descriptionTextView.setText(liveProgramInfo._currentDescription);
            _ratingTextView.setText(liveProgramInfo._currentRating);
            _liveStartTimeTextView.setText(liveProgramInfo._currentStartTimeText);
            _liveNextShowTextView.setText(liveProgramInfo._nextShowName);
            _liveNextTimeTextView.setText(liveProgramInfo._nextStartTimeText);
        }

        Calendar liveTimeZone = Calendar.getInstance(TimeZone.getTimeZone(ServiceLocator.get(ConfigProvider.class).getString(StringConfigurationKey.LIVE_TIME_ZONE_ID)));
        liveTimeZone.setTime(liveProgramInfo._currentStartTime);
        _currentStartTimeInMs = liveTimeZone.getTimeInMillis();
        liveTimeZone.setTime(liveProgramInfo._nextStartTime);
        // For live, _displayedEndTimeInMs holds the program length: next start minus current
        // start. A program from 20:00 to 21:00 gives 3,600,000 ms, which the live seek bar and the
        // reload check in onPlayheadUpdate use.
        _displayedEndTimeInMs = liveTimeZone.getTimeInMillis() - _currentStartTimeInMs;
        _updatingLiveData = false;
    }

    private void onProgramListingsError(final Throwable throwable) throws Exception
    {
        // Cleared on error so a later playhead update can try the fetch again.
        _updatingLiveData = false;

        trackError(VideoEvent.STATE_ERROR, new Exception(throwable));
        ErrorHandler.handle(throwable, MessageType.VIDEO_PLAYER_VIEW_ERROR);
    }

    private void populateVideoInformation(final VideoDataContext videoDataContext)
    {
        // Initial content length from metadata, e.g. 1800 s gives 1,800,000 ms. initializeDuration
        // replaces it with the player's duration minus ads once playback starts.
        _displayedEndTimeInMs = TimeUnit.MILLISECONDS.convert(videoDataContext._durationInSeconds, TimeUnit.SECONDS);

        _videoId = videoDataContext._videoId;
        _streamUrl = videoDataContext._streamUrl;
        _previousEpisodeUrl = videoDataContext._previousVideoId;
        _nextEpisodeUrl = videoDataContext._nextEpisodeUrl;

        // Starts empty so later ad calculations work on an empty list when the context has no
        // breaks.
        _adBreaks = new ArrayList<>();
        
        if(_streamUrl == null)
        {
            _log.error("populateVideoInformation Null Stream URL serialization: " +JsonUtils.toJson(_streamUrl) , new Throwable("Stream URL is null "));
        }

        if (videoDataContext._adBreaks != null)
        {
            _adBreaks = videoDataContext._adBreaks; // cache the adbreaks

            // Log when the ad breaks are empty or contain a break without ads:
            if ( _adBreaks == null || _adBreaks.size() <= 0
                    || com.annimon.stream.Stream.of( _adBreaks ).anyMatch(vodAdBreak -> ( vodAdBreak.ads == null || vodAdBreak.ads.size() <= 0 ) ) )
            {
                _log.warn("populateVideoInformation empty adBreaks json: " +JsonUtils.toJson(_adBreaks) , new Throwable("populateVideoInformation empty adBreaks"));
            }
        }

        // Each label is null-checked on its own before its metadata field is shown.
        if (_showNameTextView != null)
        {
            _showNameTextView.setText(videoDataContext._showName);
        }

        if (_titleTextView != null)
        {
            _titleTextView.setText(videoDataContext._title);
        }

        if (_descriptionTextView != null)
        {
            _descriptionTextView.setText(videoDataContext._description);
        }

        if (_ratingTextView != null)
        {
            _ratingTextView.setText(videoDataContext._rating);
        }
    }

    private void initializePlaybackControlsIfNeeded(long positionMs)
    {
        // Runs at most once per mode until resetAndPopulate clears the VOD flag.
        if (!_isLive && !_vodPlaybackControlsInitialized)
        {
            initializeVodPlaybackControls(positionMs);
        }
        else if (_isLive && !_livePlaybackControlsInitialized)
        {
            initializeLivePlaybackControls(positionMs);
        }
    }

    private void initializeLivePlaybackControls(final long positionMs)
    {
        // Marked first so the analytics below are sent once.
        _livePlaybackControlsInitialized = true;
        trackEvent(VideoEvent.CLIP_START);
        trackPlayheadEvent(VideoEvent.PLAYHEAD_START, positionMs);
    }

    private void initializeVodPlaybackControls(final long positionMs)
    {
        // The duration must be measured first: progress points and the seek bar's break marks are
        // both derived from _displayedEndTimeInMs.
        initializeDuration();
        initializeProgressPoints();
        setSeekBarAdBreaks();

        _vodPlaybackControlsInitialized = true;

        // Long-form content reports a start or a resume depending on where playback begins;
        // short-form always reports a start; other types send nothing here.
        if (_videoType == VideoType.LONGFORM)
        {
            // Send full episode start or resume:
            if (isAtFullEpisodeStart(positionMs))
            {
                trackEvent(VideoEvent.FULL_EPISODE_START);
                trackEvent(VideoEvent.CLIP_START);
                trackPlayheadEvent(VideoEvent.PLAYHEAD_START, positionMs);
            }
            else
            {
                // Content minutes are truncated, so 754,000 ms of content reports 12.
                final long minutes = toContentMinutes(positionMs);
                trackEventWithValue(VideoEvent.FULL_EPISODE_RESUME, minutes);
                trackPlayheadEvent(VideoEvent.PLAYHEAD_RESUME, positionMs);
            }

            updateSegment(positionMs);
        }
        else if (_videoType == VideoType.SHORTFORM)
        {
            trackEvent(VideoEvent.SHORT_FORM_START);
            trackPlayheadEvent(VideoEvent.PLAYHEAD_START, positionMs);
        }
    }

    /** While an ad break plays, trigger the analytics ad events.
     * @param adBreakIndex The index of the current adbreak.
     * @param position the position in the video the adbreak is currently at.
     */
    private void handleAdProgress(final int adBreakIndex, final long position)
    {
        // getAdNumber gives the 1-based number of the ad at this break position, so index adNumber
        // - 1 picks the ad.
        final List<Ad> ads = _adBreaks.get(adBreakIndex).ads;

        final int adNumber = AdBreakUtils.getAdNumber(ads, position);
        final Ad activeAd = ads.get(adNumber - 1); // (adNumber - 1) is the index of the current ad

        // A new ad number ends the previous ad (skipped for the first ad), updates the counter,
        // records the active ad and resets the ad timers.
        if (adNumber != _lastAdNumber)
        {
            _lastAdNumber = adNumber;

            if (adNumber != 1)
            {
                trackEventWithValue(VideoEvent.AD_END, _lastAdBreakIndex);
            }

            // Ad count text is only shown for VOD.
            if (!_isLive)
            {
                setAdCount(adNumber, ads.size());
            }

            findDataContext()._activeAd = activeAd;
            trackEventWithValue(VideoEvent.AD_START, adBreakIndex);
            _adStartPositionInMs = position;
            _adLastSavedProgressInMs = _adStartPositionInMs;
        }

        final long adDiff = position - _adStartPositionInMs;
        // With an ad starting at 5,000 and position 16,000, the difference is 11,000, over 10,000
        // since the last save, so AD_PROGRESS carries 11,000; the next one needs a position past
        // 26,000.
        if (adDiff != 0 && position - _adLastSavedProgressInMs > AD_PROGRESS_DELAY_IN_MS)
        {
            _adLastSavedProgressInMs = position;
            trackEventWithValue(VideoEvent.AD_PROGRESS, adDiff);
        }

        // Seek bar is not available during LIVE ad breaks.
        if (!_isLive)
        {
            updateAdProgress(position);
        }
    }

    private long getVideoProgressInMs()
    {
        // Markers can store seconds or ms; seconds are converted, so 754 becomes 754,000.
        return  _videoProgress.getTimeUnit() == IMarker.TimeUnit.MILLISECONDS ? _videoProgress.getPosition()
                                                                                  : TimeUnit.MILLISECONDS.convert(_videoProgress.getPosition(), TimeUnit.SECONDS);
    }

    /**
     * Builds a progress marker for the given position of the video in MS.
     * @param progress lastStreamLocation in the video in MS
     */
    private IMarker createMarker(final long progress)
    {
        // No marker can be built while the duration is unknown.
        if(_displayedEndTimeInMs <= 0) return null;

        // We need to send the progress as a percentage (whole number) watched.
        float completion = ((float)progress / _displayedEndTimeInMs) * 100;

        // The context's existing marker is reused; a new one is made only when there is none,
        // tagged with the video id.
        IMarker marker = findDataContext()._marker;
        if (marker == null)
        {
            marker = new Marker(progress);
            marker.setVideoId(findDataContext()._videoId);
        }

        marker.setPosition(progress, IMarker.TimeUnit.MILLISECONDS);
        // The update time is stamped in UTC.
        marker.setUpdated(new org.joda.time.DateTime(DateTimeZone.UTC));
        marker.setCompletion((int) completion);
        return marker;
    }

    private void saveMarker(final long progress)
    {
        // createMarker returns null while the duration is unknown; nothing is saved then.
        final IMarker marker = createMarker(progress);
        if(marker == null) return;

        _watchedVideoService.saveMarker((Marker)marker);
    }

    private void updateMarker(final long progress)
    {
        final IMarker marker = createMarker(progress);
        if(marker == null) return;

        _watchedVideoService.updateMarker((Marker)marker);

    }

    private void saveProgress(final long progress, final boolean forceUpdate)
    {
        // Live streams save no resume markers.
        if(findDataContext() == null || findDataContext()._isLive)
        {
            return;
        }

        // 2% will be the starting point
        final boolean isAboveStartingPoint = (double)progress / _displayedEndTimeInMs > 0.02;

        if (isAboveStartingPoint)
        {
            if (forceUpdate)
            {
                saveMarker(progress);
            }
            else
            {
                updateMarker(progress);
            }
        }
        else
        {
            // Less than 2%: clear any previously set marker.
            // AdBreaks will cause a false positive
            if (_playerState != PlayerState.AdBreak)
            {
                clearMarker();
            }
        }
    }

    private void clearMarker()
    {
        _watchedVideoService.deleteMarker(_videoId);
    }

    private void updateDataContextPosition(final long position)
    {
        // Every position report goes to the data context, including positions inside ad breaks.
        findDataContext().updatePosition(position);
    }

    /**
     * Accounts for VOD ad breaks and returns a time relative to the actual VOD content
     *
     * @param positionMs FROM the player, the guaranteed accurate position
     * @return returns a relative time
     */
    private long toContentPosition(final long positionMs)
    {
        // Remove the duration of the ad breaks before this position:
        final long adDuration = AdBreakUtils.getAdDurationBefore(_adBreaks, positionMs);
        // If 90,000 ms of ads lie before stream position 700,000, the content position is 610,000.
        long progress = positionMs - adDuration;
        // Past the last break the subtraction can exceed the content length, so it is capped; a
        // negative player position is reported as 0.
        if (progress > _displayedEndTimeInMs)
        {
            // We have exhausted the clip here due to ad breaks (i.e. at the end)
            progress = _displayedEndTimeInMs;
        }
        else if(positionMs < 0)
        {
            // Negative player positions are reported as 0
            progress = 0;
        }
        return progress;
    }

    /**
     * For VOD stream positions that include ad breaks, we need to calculate a "content" position in minutes.
     * @param positionMs FROM the player, the guaranteed accurate MS position
     * @return returns an "adjusted" position.
     */
    private long toContentMinutes(final long positionMs)
    {
        // Adjust the position in time according to adbreaks:
        final long currentTimeInMs = toContentPosition(positionMs);

        // Convert time into minutes and return.
        return TimeUnit.MINUTES.convert(currentTimeInMs, TimeUnit.MILLISECONDS);
    }

    private void initializeProgressPoints()
    {
        // Insertion order matters: the playhead loop picks the first matching entry, so points are
        // added from earliest to latest.
        _progressPoints = new LinkedHashMap<>();
        final long quarterDuration = _displayedEndTimeInMs / 4;
        final long halfDuration = _displayedEndTimeInMs / 2;

        // For 1,800,000 ms of content the content points are 450,000, 900,000 and 1,350,000; each
        // is turned into a stream position so ads before it push it later. Points that map to the
        // same stream key overwrite one another.
        _progressPoints.put(AdBreakUtils.toStreamPosition(_adBreaks, quarterDuration), VideoEvent.CLIP_25);
        _progressPoints.put(AdBreakUtils.toStreamPosition(_adBreaks, halfDuration), VideoEvent.CLIP_50);
        _progressPoints.put(AdBreakUtils.toStreamPosition(_adBreaks, quarterDuration * 3), VideoEvent.CLIP_75);

        if (_videoType == VideoType.LONGFORM)
        {
            // Long-form adds a completion point 60 s before the content end, also moved by the
            // ads.
            final long fullEpisodeCompletePosition = _displayedEndTimeInMs - FULL_EPISODE_COMPLETE_LEAD_TIME_IN_MS;
            final long adAdjustedPosition = AdBreakUtils.toStreamPosition(_adBreaks, fullEpisodeCompletePosition);
            _progressPoints.put(adAdjustedPosition, VideoEvent.FULL_EPISODE_COMPLETE);
        }
    }

    /** Hides the playback controls once the hide delay has passed. */
    private void onHideControlsTimeout()
    {
        hideControls(true);
    }

    /** Hides the ad bottom controls once the hide delay has passed. */
    private void onHideAdBottomControlsTimeout()
    {
        hideAdBottomControls(true);
    }

    protected final void showControls(final boolean restart)
    {
        // Any pending hide is cancelled first. Focus moves only when the overlay was hidden, so a
        // control the user is on keeps focus.
        _hideControlsHandler.removeCallbacks(_hideControlsRunnable);
        if (_controlsOverlay.getVisibility() != View.VISIBLE)
        {
            if (_isLive)
            {
                _captionsCheckBox.requestFocus();
            }
            else
            {
                _playCheckBox.requestFocus();
            }
        }
        ViewUtils.show(_controlsOverlay, restart);
        ViewUtils.show(_topControls, restart);
        ViewUtils.show(_isLive ? _liveBottomControls : _bottomControls, restart);

        // Only schedule hide task if playing:
        if (_playerState == PlayerState.Playing)
        {
            _hideControlsHandler.postDelayed(_hideControlsRunnable, HIDE_CONTROLS_DELAY_IN_MS);
        }
    }

    private void hideControls(final boolean visible)
    {
        // Paused keeps the controls visible; every hide request is ignored in that state.
        if (_playerState != PlayerState.Paused)
        {
            ViewUtils.hide(_controlsOverlay, visible);
            ViewUtils.hide(_topControls, visible);
            ViewUtils.hide(_isLive ? _liveBottomControls : _bottomControls, visible);
        }
    }

    private void showBufferControls()
    {
        // No spinner while the continue prompt is up. During an ad only the spinner appears, not
        // the content overlay.
        if (_playerState != PlayerState.ResumePlayback)
        {
            if(_playerState != PlayerState.AdBreak)
            {
                ViewUtils.show(_controlsOverlay, false);
                ViewUtils.show(_topControls, false);
            }
            _bufferControls.setVisibility(View.VISIBLE);
        }
    }

    private void hideBufferControls()
    {
        if(_bufferControls != null)
        {
            // Made INVISIBLE rather than GONE, so the view keeps its space in the layout.
            _bufferControls.setVisibility(View.INVISIBLE);
        }

        final ViewGroup bottomControls = _isLive ? _liveBottomControls : _bottomControls;
        if (bottomControls != null && bottomControls.getVisibility() != View.VISIBLE)
        {
            // Only hide controls if they are hidden already:
            hideControls(false);
        }
    }

    private void showAdControls(final long adEndTime)
    {
        // Update controls for adbreak
        _adBreakEndTime = adEndTime;
        // Callers pass the break length, which becomes the countdown total shown as the end label.
        _adEndTimeTextView.setText(TimeFormatter.format(_adBreakEndTime, false));

        // With restart true, ViewUtils.show is asked to restart its show animation.
        ViewUtils.show(_adControls, true);
    }

    private void animateAdSeekBar(final int position)
    {
        if(_adSeekBarAnimator != null)
        {
            // Cancels an animation still running so two animations do not drive the bar at once.
            _adSeekBarAnimator.cancel();
        }
        // Animates over 125 ms from the bar's current progress to the target.
        _adSeekBarAnimator = ValueAnimator.ofInt(_adSeekBar.getProgress(), position);
        _adSeekBarAnimator.setDuration(AD_SEEK_BAR_ANIMATION_DURATION);
        _adSeekBarAnimator.addUpdateListener(this::onAdSeekBarAnimationUpdate);
        _adSeekBarAnimator.start();
    }

    private void onAdSeekBarAnimationUpdate(final ValueAnimator animation)
    {
        _adSeekBar.setProgress((Integer) animation.getAnimatedValue());
    }

    private void updateAdProgress(final long position)
    {
        // The countdown is break length minus position in the break. A 60,000 ms break at 15,000
        // shows 45,000; with a max of 1000 the bar animates to 750, so it drains as the break
        // plays.
        final long currentAdTime = _adBreakEndTime - position;
        _adCurrentTimeTextView.setText(TimeFormatter.format(currentAdTime, false));

        // Animate change of position for seekbar:
        animateAdSeekBar(Math.round((float) currentAdTime / _adBreakEndTime * _adSeekBarMax));
    }

    private void setAdCount(final int currentAd, final int numberOfAds)
    {
        // For example "Ad 2 of 3".
        final String adCount = String.format("Ad %d of %s", currentAd, numberOfAds);
        _adCountTextView.setText(adCount);
    }

    private void hideAdBottomControls(boolean visible)
    {
        // We only enable the layout during adbreaks:
        ViewUtils.hide(_controlsOverlay, visible);
        // The overlay and ad bottom bar hide together; the ad timer view in _adControls stays as
        // it is.
        ViewUtils.hide(_adBottomControls, visible);
    }

    private void hideAdControls()
    {
        // Hide all ad controls:
        hideAdBottomControls(false);
        ViewUtils.hide(_adControls, false);
    }

    private void setCurrentTimeText(final long positionMs)
    {
        _currentTimeTextView.setText(TimeFormatter.format(positionMs, _displayHoursInTimeDisplay));
    }

    private void setSeekBarProgress(final long positionMs)
    {
        // Content ms to bar units: 450,000 of 1,800,000 with a max of 1000 gives 250.
        final int progress = Math.round((float) positionMs / _displayedEndTimeInMs * _seekBarMax);
        _seekBar.setProgress(progress);
    }

    private void setSeekBarAdBreaks()
    {
        ((SeekBarWithAdBreaks) findViewById(R.id.seek_bar)).setAdBreaks(AdBreakUtils.getSeekBarAdBreaks(_adBreaks, _displayedEndTimeInMs));
    }

    private void initializeDuration()
    {
        // AdBreaks mess up the clip duration; let's calculate based on breaks:
        _streamEndTimeInMs = _player.getDuration();
        _displayedEndTimeInMs = _streamEndTimeInMs  - AdBreakUtils.getTotalAdDuration(_adBreaks) ;

        // Note: if the clip duration is at least an hour, we must account for hours:
        _displayHoursInTimeDisplay = TimeUnit.MILLISECONDS.toHours(_displayedEndTimeInMs) > 0;

        if (_endTimeTextView != null)
        {
            _endTimeTextView.setText(TimeFormatter.format(_displayedEndTimeInMs, _displayHoursInTimeDisplay));
        }
    }

    private void updateCaptions()
    {
        // Reads the checkbox after its click has already toggled the checked state.
        if(_captionsCheckBox.isChecked())
        {
            _captionsTextView.setText(getString(R.string.on));
            _closedCaptionsView.setVisibility(View.VISIBLE);
        }
        else
        {
            _captionsTextView.setText(getString(R.string.off));
            _closedCaptionsView.setVisibility(View.GONE);
        }
    }

    /** Manage the internal status: */
    private void setPlayerState(final PlayerState newState)
    {
        // Every state change goes through here and is logged.
        _log.debug("setPlayerState newState: "+ newState);
        _playerState = newState;
    }

    private void playNextEpisode()
    {
        // Load the next episode:
        loadEpisode(_nextEpisodeUrl);
    }

    private void onPreviousEpisodeLoaded(final VideoDataContext videoDataContext) throws Exception
    {
        // State from the current context is copied onto the incoming one before anything is torn
        // down.
        videoDataContext.copyStateFrom(findDataContext());

        // Update the UI
        hideAdControls();

        // Order matters: the old player is released first, then the new context sets the stream
        // URL and breaks, and initializePlayer builds a new player from them.
        releasePlayer();

        //update the data context
        resetAndPopulate(videoDataContext);

        initializePlayer();
    }

    private void onPreviousEpisodeError(final Throwable throwable) throws Exception
    {
        trackError(VideoEvent.STATE_ERROR, new Exception(throwable));
        ErrorHandler.handle(throwable, MessageType.VIDEO_PLAYER_VIEW_ERROR);
    }

    private void loadEpisode(final String currentClipId)
    {
        _subscriptions.add(ContentService.fetchEpisode(currentClipId).subscribeOn(_scheduler.io()).observeOn(_scheduler.mainThread()).subscribe(this::onEpisodeLoaded, this::onEpisodeLoadError));
    }

    private void onEpisodeLoaded(final VideoDataContext videoDataContext) throws Exception
    {
        // The new context copies state from the current one before it is closed.
        videoDataContext.copyStateFrom(findDataContext());

        // Update the UI
        hideAdControls();

        releasePlayer();

        if (findDataContext() != null)
        {
            // Close the current context before switching to the new one:
            try
            {
                // The old context is closed and dropped before the new one is populated; a failure
                // to close is only logged, and the switch goes on.
                findDataContext().close();
                _viewModel = null;
            }
            catch (Exception ex)
            {
                _log.info("hydrateDataContext ", ex);
            }
        }

        // set the new datacontext
        resetAndPopulate(videoDataContext);
        // Builds a new player for the new episode's stream URL and ad breaks.
        initializePlayer();
    }

    private void onEpisodeLoadError(final Throwable throwable) throws Exception
    {
        trackError(VideoEvent.STATE_ERROR, new Exception(throwable));
        ErrorHandler.handle(throwable, MessageType.VIDEO_PLAYER_VIEW_ERROR);
    }

    /**
     * Pauses when playing; plays when paused or not yet started.
     */
    private void togglePlayPause()
    {
        // A null state, before any playback, is treated like Paused. AdBreak, Stopped,
        // ResumePlayback and LostConnection ignore the toggle.
        if (_playerState == PlayerState.Playing)
        {
            pause();
        }
        else if (_playerState == PlayerState.Paused || _playerState == null)
        {
            play();
        }
    }

    private void resumeAdBreak()
    {
        if(_player != null)
        {
            // Volume is set back to full along with play, as in play().
            _player.play();
            _player.setVolume(1.0f);
        }

        // The state goes back to AdBreak, so the next playhead update is taken as the break
        // ending.
        setPlayerState(PlayerState.AdBreak);
    }

    private void play()
    {
        // Restart the video playback:
        if (_player != null)
        {
            _player.play();
            _player.setVolume(1.0f);
        }

        // Any pending background resume is cleared because playback is now explicitly running.
        _pausedViewDuringAdBreak = _pausedViewDuringPlayback
            = _viewIsPausingOrPaused = false;
        _playbackHasStarted = true;
        _playbackIsPaused = false;

        // The context is told before the state switches to Playing.
        findDataContext().onPlaybackStarted();
        setPlayerState(PlayerState.Playing);
        if (_playCheckBox != null)
        {
            // Unchecked shows the pause icon.
            _playCheckBox.setChecked(false);
        }

        // FULL_EPISODE_PLAY carries the content minute when play starts away from the episode
        // start; a last position of UNKNOWN_POSITION (-1) counts as the start.
        if (!isAtFullEpisodeStart(_lastStreamPositionInMs)) // If not at the episode start, send play event
        {
            final long activeSegment = toContentMinutes(_lastStreamPositionInMs);
            trackEventWithValue(VideoEvent.FULL_EPISODE_PLAY, activeSegment);
        }
    }

    private void pause()
    {
        // For live only the context is notified; the player, state and paused flags are left
        // untouched.
        if (findDataContext()._isLive)
        {
            findDataContext().onPlaybackPaused();
            return;
        }

        if (_viewIsPausingOrPaused) // Remember what was playing when the view went to the background:
        {
            // Flags are OR-ed in so a second pause call during backgrounding keeps what the first
            // one recorded.
            _pausedViewDuringAdBreak = _pausedViewDuringAdBreak || _playerState == PlayerState.AdBreak;
            _pausedViewDuringPlayback = _pausedViewDuringPlayback || _playerState == PlayerState.Playing;
        }

        if(_player != null)
        {
            _player.pause();
        }

        _playbackIsPaused = true;
        findDataContext().onPlaybackPaused();
        setPlayerState(PlayerState.Paused);

        if (_playCheckBox != null)
        {
            _playCheckBox.setChecked(true);
        }
    }

    /**
     * Resumes playback at the given position, or at the start of the ad break that contains it.
     * @param positionMs - the position in milliseconds as reported from the player.
     */
    private void resumeFromPosition(final long positionMs)
    {
        // Check if we are in an ad (pre-roll or mid-roll)
        final AdBreak adBreak = AdBreakUtils.findAdBreak(_adBreaks, 0, positionMs);

        if (adBreak != null && adBreak.getStartPosition() <= positionMs && adBreak.getEndPosition() >= positionMs )
        {
            _lastStreamPositionInMs = adBreak.getStartPosition();

            trackPlayheadEvent(VideoEvent.PLAYHEAD_RESUME, _lastStreamPositionInMs);
            // A marker at 630,000 inside a break from 600,000 to 660,000 resumes at 600,000, with
            // the ad controls up and the content controls hidden.
            seekTo(adBreak.getStartPosition()); // Ad playback always restarts at the beginning of the break.

            hideControls(true);
            showAdControls(adBreak.getDuration());
        }
        else
        {
            _lastStreamPositionInMs = positionMs;
            seekTo(_lastStreamPositionInMs);
            showControls(true);
        }
    }

    private void stopPlayer()
    {
        if(_player != null)
        {
            // Pauses without releasing; resetPlayer does the release.
            _player.pause();
        }

        setPlayerState(PlayerState.Stopped);
    }

    /** Initialize the player (or just prepares it if already initialized) */
    private void initializePlayer()
    {
        try
        {
            // A player is created only when there is none, with the current stream URL and ad
            // breaks, and both listener roles are this activity.
            if (_player == null)
            {
                if (_streamUrl == null)
                {
                    _log.critical("createPlayer cannot initialize with null _streamUrl");

                    // A null stream URL shows the generic error screen instead of creating a
                    // player.
                    new ErrorScreen()
                    {
                    }.show();
                }
                else
                {
                    _log.debug("createPlayer initializing _streamUrl: " + _streamUrl);
                    _player = ServiceLocator.get(VideoPlayer.class).create(this, _streamUrl, _adBreaks);
                    _log.debug("createPlayer: Preplay Session ID: " + _sessionId);

                    String userAgent = ServiceLocator.get(SessionInfo.class).getUserAgent();
                    _log.debug("createPlayer: Video Player User-Agent: " + userAgent);

                    _player.setPlayerListener(this);
                    _player.setEventListener(this);

                    _shouldPreparePlayer = true;
                }
            }

            // prepare() runs once after each create or reset.
            if (_shouldPreparePlayer)
            {
                _log.debug("preparePlayer preparing player");
                _player.prepare();
                _shouldPreparePlayer = false;
            }

            // The surface is attached on every call, including for an existing player.
            _player.setSurface(_surfaceView.getHolder().getSurface());

            // While the continue prompt is up, playback waits for the user's choice.
            if (_playerState != PlayerState.ResumePlayback)
            {
                startPlayback();
            }
        }
        catch(final Exception ex)
        {
            // Any failure here is logged and reported as a player error.
            _log.error("initializePlayer error ", ex);
            ErrorHandler.handle(ex, MessageType.VIDEO_PLAYER_ERROR);
        }
    }

    private void releasePlayer()
    {
        // STATE_COMPLETED is tracked before the player is torn down; nulling the field makes the
        // next initializePlayer create a new one.
        trackEvent(VideoEvent.STATE_COMPLETED);
        resetPlayer();
        _player = null;
    }

    /** Stop playback and reset internal properties to a re-usable state. */
    private void resetPlayer()
    {
        stopPlayer();

        if(_player != null)
        {
            _player.release();
        }
        
        // Marks that the next player needs preparing, which also lets shouldResumeAfterPause tell
        // that this release happened.
        _shouldPreparePlayer = true;
    }

    /**
     * Initializes the player if there is none, otherwise restarts it.
     */
    private void restartPlayer()
    {
        // With no player, initializePlayer creates one and may start playback; otherwise the
        // existing player is asked to restart.
        if(_player == null)
        {
            initializePlayer();
        }
        else
        {
            _player.restart();
        }
    }

    private void startPlayback()
    {
        // Focus goes to the play control so remote keys act on it at once.
        if(_playCheckBox != null)
        {
            _playCheckBox.requestFocus();
        }

        play();
        showControls(true);
    }

    private void resumePlayback()
    {
        // Resume at the saved marker position:
        final long satisfiedContinueEpisodePosition = getVideoProgressInMs();

        restartPlayer();

        resumeFromPosition(satisfiedContinueEpisodePosition);

        startPlayback();
    }

    private boolean shouldResumeAfterPause()
    {
        // True only after onStop released the player while content or an ad was playing in the
        // background.
        return _shouldPreparePlayer && (_pausedViewDuringPlayback || _pausedViewDuringAdBreak);
    }

    private void seekTo(final long position)
    {
        long finalPosition = position;

        // The known stream end is used as the limit first, the content length only when the stream
        // end is unknown. A request of 2,000,000 with a stream end of 1,920,000 becomes 1,920,000.
        if(_streamEndTimeInMs > 0)
        {
            if(position > _streamEndTimeInMs)
            {
                finalPosition = _streamEndTimeInMs;
            }
        }
        else if(_displayedEndTimeInMs > 0)
        {
            // adjusted duration will be greater than zero only when the
            // duration isn't known from the stream and we know it from the clip.
            if(position > _displayedEndTimeInMs)
            {
                finalPosition = _displayedEndTimeInMs;
            }
        }

        // A released player has nothing to seek; the saved progress still takes the position.
        if (_player != null) _player.seekTo(finalPosition);
        // The clamped position goes to the data context and is saved as a forced marker.
        updateDataContextPosition(finalPosition);
        saveProgress(finalPosition, true);
    }

    private boolean isAtFullEpisodeStart(final long lastStreamPosition)
    {
        // Compares a stream position with the 30 s content limit turned into a stream position.
        return lastStreamPosition <= AdBreakUtils.toStreamPosition(_adBreaks, FULL_EPISODE_START_MAX_IN_MS);
    }

    private void offsetRequestedPosition(final long offsetPosition)
    {
        if(_player == null)
        {
            // Without a player the preview is cleared and no seek bookkeeping starts.
            _requestedDisplayPositionInMs = UNKNOWN_POSITION;
            return;
        }

        // The seek start is tracked once per continuous seek.
        if(!_seekButtonPressed)
        {
            // SEEK_START carries the player's stream position, not the content preview.
            trackPlayheadEvent(VideoEvent.PLAYHEAD_SEEK_START, _player.getCurrentPosition());
        }
        _seekButtonPressed = true;

        // Start from the current content position of the player:
        if(_requestedDisplayPositionInMs == UNKNOWN_POSITION)
        {
            // The first step starts from the player's current content position; later steps add to
            // the running preview.
            _requestedDisplayPositionInMs = toContentPosition(_player.getCurrentPosition());
        }

        // Requested time will never exceed duration (this is not adjusted for ad breaks)
        _requestedDisplayPositionInMs+= offsetPosition;

        // Clamps the preview: skipping 30,000 at 1,795,000 of 1,800,000 gives 1,800,000; replaying
        // 10,000 at 5,000 gives 0.
        if (offsetPosition > 0 && _requestedDisplayPositionInMs > _displayedEndTimeInMs)
        {
            _requestedDisplayPositionInMs = _displayedEndTimeInMs;
        }

        if (offsetPosition < 0 && _requestedDisplayPositionInMs < 0)
        {
            _requestedDisplayPositionInMs = 0;
        }

        // Only the label and bar move here; the player seeks later in seekToDisplayPosition.
        setCurrentTimeText(_requestedDisplayPositionInMs);
        setSeekBarProgress(_requestedDisplayPositionInMs);
    }

    protected final synchronized void seekToDisplayPosition(final long newPositionMs)
    {
        // Live streams, nested calls and a released player do nothing.
        if(_isLive || _seekInProgress || _player == null) //ignore when live
        {
            return;
        }

        if(_seekButtonPressed)
        {
            // SEEK_STOP is sent only when a step-based seek started with SEEK_START.
            trackPlayheadEvent(VideoEvent.PLAYHEAD_SEEK_STOP, _player.getCurrentPosition());
        }
        _seekButtonPressed = false;
        _seekInProgress = true;

        // Convert the content position into a stream position that includes the ad breaks.
        long newPosition = AdBreakUtils.toStreamPosition(_adBreaks,newPositionMs);
        long currentPosition = _player.getCurrentPosition();
        // The current position may be inside an ad.
        updateDataContextPosition(currentPosition); // Could be an ad.
        boolean performSeek = true;

        // Only forward seeks can be routed through an ad; seeking backward goes straight to the
        // target.
        if(newPosition >= currentPosition)
        {
            // Seeking forward: an unwatched ad break between the current and the new position has to be played first.
            AdBreak adBreak = AdBreakUtils.findAdBreak(_adBreaks, currentPosition, newPosition);
            // An unwatched break of nonzero length between the current and target positions is
            // played first. From 300,000 to 1,200,000 across a break at 600,000, the player goes
            // to 600,000 and the target is stored for onPlayheadUpdate.
            if(adBreak != null && adBreak.getDuration() > 0 && !_watchedAdService.isWatched(_videoId, adBreak.breakId))
            {
                // The requested position is sought after the ad break ends.
                _requestedStreamPositionInMs = newPosition;

                // Requested ad becomes our new destination (since we have to hit the ad first)
                newPosition  = adBreak.getStartPosition();
                performSeek  = false;
                seekTo(newPosition);
                trackSeekEvent(VideoEvent.PLAYHEAD_SEEK, currentPosition, newPosition);
            }
        }

        if(performSeek)
        {
            // The last position moves to the target, so progress points jumped over fall outside
            // the next playhead window and do not fire.
            _lastStreamPositionInMs = newPosition;
            seekTo(_lastStreamPositionInMs);

            //update the seek bar position as the playhead events are not fired.
            setCurrentTimeText(newPositionMs);
            setSeekBarProgress(newPositionMs);
            trackSeekEvent(VideoEvent.PLAYHEAD_SEEK, currentPosition, newPosition);
        }

        // Both are cleared so the next seek starts from the player's real position.
        _seekInProgress = false;
        _requestedDisplayPositionInMs = UNKNOWN_POSITION;
    }

    private void trackPlayheadEvent(VideoEvent event, long position)
    {
        // The track helpers all forward to the data context, which sends the analytics.
        findDataContext().trackPlayheadEvent(event, position);
    }

    /**
     *
     * @param event
     * @param position last position of the player
     * @param newPosition new position of the player
     */
    private void trackSeekEvent(VideoEvent event, long position, long newPosition)
    {
        findDataContext().trackSeekEvent(event, position, newPosition);
    }

    /**
     *
     * @param event
     * @param value value sent with the event
     */
    private void trackEventWithValue(VideoEvent event, long value)
    {
        findDataContext().trackEventWithValue(event, value);
    }

    private void trackEvent(VideoEvent event)
    {
        findDataContext().trackEvent(event);
    }

    private void trackError(VideoEvent event, Exception e)
    {
        findDataContext().trackError(event, e);
        // Besides the data context, errors are posted on the event bus as a VideoErrorEvent.
        ServiceLocator.getEventBus().post(new VideoErrorEvent(event, e, findDataContext()));
    }

    // Private helper methods:

    private boolean shouldShowContinueView(final long duration)
    {
        // Show the continue view if a saved marker lies within the content duration:
        final long videoMarkerInMs = _videoProgress != null ? _videoProgress.getPosition() : 0;
        // The marker's raw position must be above 0 and below the given duration. Nothing may have
        // played, been paused in the background or been paused explicitly; a marker of 0 never
        // shows the prompt.
        final boolean isLastMarkerValid = (videoMarkerInMs > 0) && ( videoMarkerInMs < duration) ;
        return isLastMarkerValid && !_pausedViewDuringPlayback && !_pausedViewDuringAdBreak && !_doNotResumePlayingOnRegainFocus && !_playbackHasStarted;
    }

    private void showContinueViewOrResume()
    {
        // The resume position is captured now and handed to the choice handler later.
        final long satisfiedContinueEpisodePosition = getVideoProgressInMs();

        // When the context asks for autoplay, resumePlayback runs without asking the user.
        if (findDataContext()._shouldAutoPlayContinuedContent)
        {
            resumePlayback();
        }
        else
        {
            if (shouldShowContinueView(_displayedEndTimeInMs))
            {
                // ResumePlayback sends keys to the fragment and stops initializePlayer from
                // starting playback on its own.
                setPlayerState(PlayerState.ResumePlayback);
                _continueView = ServiceLocator.get(ContinueWatchingView.class);
                _continueView.bind(findDataContext().getContinueWatchingInfo());
                // Each Boolean emitted by the fragment goes to onContinueChoice with the captured
                // marker position.
                _continueView.getChoices().subscribe(choice -> onContinueChoice(satisfiedContinueEpisodePosition, choice), this::onContinueError);

                // Add continue fragment:
                final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.root, _continueView);
                transaction.commit();
            }
            else
            {
                // Reached when the condition checked by handleVideoProgress no longer holds; only
                // logged.
                _log.critical("showContinueViewOrResume tried to show continue view but failed boolean check");
            }
        }
    }

    private void onContinueChoice(final long videoMarker, final Boolean startOver) throws Exception
    {
        restartPlayer();

        // A true choice resumes at the saved marker; false deletes the marker and plays from where
        // the restarted player begins.
        if (startOver)
        {
            resumeFromPosition(videoMarker);
        }
        else
        {
            // Remove the saved marker:
            clearMarker();
        }

        // The fragment is removed and the field cleared, so later keys go back to the player
        // handlers.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(_continueView);
        transaction.commit();
        _continueView = null;

        // startPlayback sets Playing, which replaces ResumePlayback.
        startPlayback();
    }

    /** Handles errors from the continue view. */
    private void onContinueError(final Throwable throwable) throws Exception
    {
        // Continue-view errors are tracked and reported like listing and episode load errors.
        trackError(VideoEvent.STATE_ERROR, new Exception(throwable));
        ErrorHandler.handle(throwable, MessageType.VIDEO_PLAYER_VIEW_ERROR);
    }

    /**
     * No work is done on surface lifecycle events; initializePlayer reads the surface from the
     * holder directly.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }
}
