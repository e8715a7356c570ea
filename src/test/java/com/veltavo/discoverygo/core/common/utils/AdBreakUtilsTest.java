/*
 * Checks the ad-break arithmetic against one shared two-break fixture. Content time counts only
 * programme; stream time also counts the ads placed before it. The tests cover converting between
 * the two, the ad time already passed at a stream position, finding the break, the ad within it
 * and the content segment at a position, and placing breaks on the seek bar. Each expected number
 * can be traced by hand from the three fields.
 */
package com.veltavo.discoverygo.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.veltavo.discoverygo.core.models.ads.Ad;
import com.veltavo.discoverygo.core.models.ads.AdBreak;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A 10 s pre-roll and a 20 s mid-roll at 40 s of stream (30 s of content). */
public class AdBreakUtilsTest {
    private final AdBreak preRoll = new AdBreak("pre", "preroll", 0, Arrays.asList(new Ad("p", 10_000)));
    private final AdBreak midRoll = new AdBreak("mid", "midroll", 40_000,
            Arrays.asList(new Ad("m1", 5_000), new Ad("m2", 15_000)));
    private final List<AdBreak> breaks = Arrays.asList(preRoll, midRoll);

    @Test
    public void contentAndStreamPositionsConvertWithBreaksBeforeInsideAndAfter() {
        assertEquals(10_000, AdBreakUtils.toStreamPosition(breaks, 0));
        // Content 25 s comes before the mid-roll, which starts at content 30 s, so only the 10 s
        // pre-roll is added: 25 + 10 = 35 s.
        assertEquals(35_000, AdBreakUtils.toStreamPosition(breaks, 25_000));
        // Content 30 s is exactly where the mid-roll sits, and both breaks are counted before it:
        // 30 + 10 + 20 = 60 s.
        assertEquals(60_000, AdBreakUtils.toStreamPosition(breaks, 30_000));
        assertEquals(10_000, AdBreakUtils.getAdDurationBefore(breaks, 30_000));
        // Stream 45 s is 5 s into the mid-roll, so the 10 s pre-roll plus those 5 s gives 15 s.
        assertEquals(15_000, AdBreakUtils.getAdDurationBefore(breaks, 45_000));
        assertEquals(30_000, AdBreakUtils.getAdDurationBefore(breaks, 70_000));
        assertEquals(30_000, AdBreakUtils.getTotalAdDuration(breaks));
    }

    @Test
    public void theBreakTheAdAndTheSegmentAtAPosition() {
        assertSame(midRoll, AdBreakUtils.findAdBreak(breaks, 20_000, 45_000));
        assertNull(AdBreakUtils.findAdBreak(breaks, 20_000, 30_000));
        // The offset counts from the start of the break; the first ad covers 0 to 4,999 ms, so
        // 5,000 ms is already the second ad.
        assertEquals(1, AdBreakUtils.getAdNumber(midRoll.ads, 4_999));
        assertEquals(2, AdBreakUtils.getAdNumber(midRoll.ads, 5_000));
        // An offset beyond the 20 s break still answers the last ad, 2, rather than going past it.
        assertEquals(2, AdBreakUtils.getAdNumber(midRoll.ads, 25_000));
        assertEquals(1, AdBreakUtils.getSegment(breaks, 30_000));
        assertEquals(2, AdBreakUtils.getSegment(breaks, 60_000));
    }

    @Test
    public void theSeekBarShowsEachBreakAtItsContentFraction() {
        // With 60 s as the second argument, the mid-roll at content 30 s falls at 30 / 60 = 0.5,
        // and the pre-roll at 0.
        assertEquals(Arrays.asList(0f, 0.5f), AdBreakUtils.getSeekBarAdBreaks(breaks, 60_000));
    }
}
