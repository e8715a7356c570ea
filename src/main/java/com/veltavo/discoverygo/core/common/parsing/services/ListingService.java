/*
 * Builds a LiveProgramInfo from the first two listings of a request. It takes the name, title,
 * description and rating of the current program and the name of the next one, and gives both start
 * times as a Date and as clock text.
 */
package com.veltavo.discoverygo.core.common.parsing.services;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.parsing.requests.ProgramListingRequest;
import com.veltavo.discoverygo.core.datacontexts.LiveProgramInfo;
import com.veltavo.models.enums.StringConfigurationKey;
import com.veltavo.platform.services.ConfigProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Parses program listings (JSON objects with showName, title, description, rating and an ISO
 * startTime): the first is the current program, the second the next one. Times are shown in the
 * live time zone.
 */
public class ListingService {
    public <T> T parse(Class<T> type, ProgramListingRequest request) {
        // Any other target type, or fewer than two listings, throws. Listings past the second are
        // ignored.
        if (type != LiveProgramInfo.class || request._listings.size() < 2) {
            throw new IllegalArgumentException("Can't parse " + request._listings.size() + " listings as " + type.getSimpleName());
        }
        // Each entry must be a JSONObject, or the cast throws ClassCastException.
        JSONObject current = (JSONObject) request._listings.get(0);
        JSONObject next = (JSONObject) request._listings.get(1);
        // A new formatter is made on each call, since SimpleDateFormat holds mutable state. Output
        // looks like "9:05 PM".
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
        // TimeZone.getTimeZone falls back to GMT for an unknown id.
        time.setTimeZone(TimeZone.getTimeZone(ServiceLocator.get(ConfigProvider.class).getString(StringConfigurationKey.LIVE_TIME_ZONE_ID)));

        LiveProgramInfo info = new LiveProgramInfo();
        info._currentShowName = current.optString("showName");
        info._title = current.optString("title");
        info._currentDescription = current.optString("description");
        info._currentRating = current.optString("rating");
        // optString gives "" for a missing startTime, and DateTime.parse rejects that with
        // IllegalArgumentException. The parsed offset only fixes the instant: 02:00 at +00:00
        // shows as "9:00 PM" in a zone five hours behind UTC.
        info._currentStartTime = DateTime.parse(current.optString("startTime")).toDate();
        info._currentStartTimeText = time.format(info._currentStartTime);
        info._nextShowName = next.optString("showName");
        info._nextStartTime = DateTime.parse(next.optString("startTime")).toDate();
        info._nextStartTimeText = time.format(info._nextStartTime);
        return type.cast(info);
    }
}
