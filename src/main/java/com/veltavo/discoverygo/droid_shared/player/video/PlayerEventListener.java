package com.veltavo.discoverygo.droid_shared.player.video;

import java.util.List;

/**
 * Told by the video player where playback is: in content, or in an ad break.
 */
public interface PlayerEventListener {
    /** Playback is in content at this stream position. */
    void onPlayheadUpdate(long positionMs);

    /** Playback reached the break with this index; a pending seek set now skips it. */
    void playAdBreak(int adBreakIndex);

    /**
     * Playback is in an ad break.
     * @param durationMs the stream position
     * @param cappedDurationInMs the time played in the break, at most its duration
     * @param adBreakDurationInMs the break's duration
     */
    void onAdBreakTriggered(long durationMs, long cappedDurationInMs, long adBreakDurationInMs, int adBreakIndex);

    void onCaptionsUpdated(List<?> cues);

    void onBitrateUpdated(BitrateInfo bitrateInfo);
}
