package com.veltavo.discoverygo.core.common.parsing.requests;

import java.util.List;

/**
 * Program listings to parse, in air order, for a channel (null: the app's own).
 */
public class ProgramListingRequest {
    public final List<?> _listings;
    public final String _channelId;

    public ProgramListingRequest(List<?> listings, String channelId) {
        _listings = listings;
        _channelId = channelId;
    }
}
