package com.veltavo.discoverygo.droid_shared.helpers.general;

import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.models.VideoType;

/**
 * Tells full episodes from clips: a live stream or a video of ten minutes or more is long form.
 */
public final class VideoTypeResolver {
    static final long LONGFORM_MIN_SECONDS = 600;

    private VideoTypeResolver() {}

    public static VideoType resolve(VideoDataContext video) {
        return video._isLive || video._durationInSeconds >= LONGFORM_MIN_SECONDS ? VideoType.LONGFORM : VideoType.SHORTFORM;
    }
}
