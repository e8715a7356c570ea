package com.veltavo.discoverygo.core.common.utils;

import com.veltavo.discoverygo.core.models.ads.Ad;
import com.veltavo.discoverygo.core.models.ads.AdBreak;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between stream positions, which include the ad breaks, and content positions, which
 * leave them out, and finds the breaks and ads at a position. Breaks are in stream order.
 */
public final class AdBreakUtils {
    private AdBreakUtils() {}

    /** @return the first break that overlaps the stream range [from, to], or null. */
    public static AdBreak findAdBreak(List<AdBreak> adBreaks, long from, long to) {
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.getStartPosition() <= to && adBreak.getEndPosition() >= from) {
                return adBreak;
            }
        }
        return null;
    }

    /** @return the stream position of a content position: after every break that starts at or before it. */
    public static long toStreamPosition(List<AdBreak> adBreaks, long contentPosition) {
        long position = contentPosition;
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.getStartPosition() <= position) {
                position += adBreak.getDuration();
            }
        }
        return position;
    }

    /** @return the ad time before a stream position: whole breaks before it, and the played part of one it is inside. */
    public static long getAdDurationBefore(List<AdBreak> adBreaks, long streamPosition) {
        long duration = 0;
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.getEndPosition() <= streamPosition) {
                duration += adBreak.getDuration();
            } else if (adBreak.getStartPosition() < streamPosition) {
                duration += streamPosition - adBreak.getStartPosition();
            }
        }
        return duration;
    }

    public static long getTotalAdDuration(List<AdBreak> adBreaks) {
        long duration = 0;
        for (AdBreak adBreak : adBreaks) {
            duration += adBreak.getDuration();
        }
        return duration;
    }

    /** @return the 1-based number of the ad playing at a time into its break; past the last ad, the last. */
    public static int getAdNumber(List<Ad> ads, long positionInBreak) {
        long end = 0;
        for (int i = 0; i < ads.size(); i++) {
            end += ads.get(i).duration;
            if (positionInBreak < end) {
                return i + 1;
            }
        }
        return ads.size();
    }

    /** @return the 1-based piece of content a stream position is in; each mid- or post-roll passed starts the next. */
    public static int getSegment(List<AdBreak> adBreaks, long streamPosition) {
        int segment = 1;
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.getStartPosition() > 0 && adBreak.getEndPosition() <= streamPosition) {
                segment++;
            }
        }
        return segment;
    }

    /** @return where each break sits on a seek bar of the content, as fractions from 0 to 1. */
    public static List<Float> getSeekBarAdBreaks(List<AdBreak> adBreaks, long contentDuration) {
        List<Float> fractions = new ArrayList<>();
        for (AdBreak adBreak : adBreaks) {
            long contentPosition = adBreak.getStartPosition() - getAdDurationBefore(adBreaks, adBreak.getStartPosition());
            fractions.add(contentDuration > 0 ? Math.min(1f, (float) contentPosition / contentDuration) : 0f);
        }
        return fractions;
    }
}
