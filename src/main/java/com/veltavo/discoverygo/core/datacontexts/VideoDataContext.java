package com.veltavo.discoverygo.core.datacontexts;

import android.os.Bundle;

import com.veltavo.discoverygo.core.common.navigation.bundles.VideoBundle;

/**
 * The video screen's view model: the video it plays.
 */
public class VideoDataContext extends DataContext {
    public VideoBundle _video;

    @Override
    public void onCreate(Bundle extras) {
        _video = (VideoBundle) argument(extras);
    }

    @Override
    public String getTitle() {
        return _video != null ? _video._title : super.getTitle();
    }
}
