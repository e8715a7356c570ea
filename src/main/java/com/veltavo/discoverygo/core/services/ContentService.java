package com.veltavo.discoverygo.core.services;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ServiceCache;
import com.veltavo.discoverygo.core.common.navigation.bundles.VideoBundle;
import com.veltavo.discoverygo.core.data.auth.ProviderStatus;
import com.veltavo.discoverygo.core.data.models.ImageSet;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.data.models.SeriesBundle;
import com.veltavo.platform.services.ConfigProvider;
import com.veltavo.platform.services.SchedulerProvider;
import com.veltavo.shared.bundles.ContentBundle;
import com.veltavo.shared.session.SessionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The content API, over HTTP to the base URL the settings give ("api_base_url"). Content answers
 * are cached by URL in the ServiceCache; the provider status is always asked anew.
 */
public final class ContentService {
    private static final BehaviorSubject<ProviderStatus> sProviderStatus = BehaviorSubject.create();

    private ContentService() {}

    /** A show by id. */
    public static Single<SeriesBundle> fetchShow(String showId) {
        return loadSeries(url("/shows/" + showId));
    }

    /** A series by the URL of its feed, absolute or relative to the base URL. */
    public static Single<SeriesBundle> loadSeries(String url) {
        return get(absolute(url), true).map(json -> {
            SeriesBundle series = read(json, new SeriesBundle());
            series._seasonNumber = json.optInt("seasonNumber");
            return series;
        });
    }

    /** A video by id. */
    public static Single<VideoDataContext> fetchVideo(String videoId) {
        return fetchEpisode("/videos/" + videoId);
    }

    /** A video by the URL of its document, absolute or relative to the base URL. */
    public static Single<VideoDataContext> fetchEpisode(String url) {
        return get(absolute(url), true).map(json -> {
            VideoBundle video = read(json, new VideoBundle());
            video._streamUrl = absolute(json.optString("streamUrl", null));
            video._document = json.toString();
            return new VideoDataContext(video);
        });
    }

    /** The live channel's next program listings, the current one first. */
    public static Single<List<JSONObject>> fetchProgramListings(int count) {
        return get(url("/listings"), false).map(json -> {
            List<JSONObject> listings = new ArrayList<>();
            JSONArray all = json.getJSONArray("listings");
            for (int i = 0; i < Math.min(count, all.length()); i++) {
                listings.add(all.getJSONObject(i));
            }
            return listings;
        });
    }

    /** Asks the provider status anew and tells it to those observing it. */
    public static Single<ProviderStatus> refreshProviderStatus(String providerId) {
        return get(url("/provider/status"), false)
                .map(json -> new ProviderStatus(json.optBoolean("isActivated"), absolute(json.optString("imageUrl", null))))
                .doOnSuccess(sProviderStatus::onNext);
    }

    public static Observable<ProviderStatus> observeProviderStatus() {
        return sProviderStatus;
    }

    /** @return the last provider status known, or null before the first. */
    public static ProviderStatus getProviderStatus() {
        return sProviderStatus.getValue();
    }

    /** The network's images, by name. */
    public static Single<ImageSet> getNetworkImages() {
        return get(url("/network/images"), true).map(json -> {
            Map<String, String> images = new HashMap<>();
            JSONObject named = json.getJSONObject("images");
            for (Iterator<String> names = named.keys(); names.hasNext(); ) {
                String name = names.next();
                images.put(name, absolute(named.getString(name)));
            }
            return new ImageSet(images);
        });
    }

    /**
     * Signs out of the TV provider, on the io scheduler (the sidebar only observes the result), and
     * tells those observing the provider status.
     */
    public static Completable signOut() {
        return Completable.fromAction(() -> request("POST", url("/provider/signout")))
                .subscribeOn(ServiceLocator.get(SchedulerProvider.class).io())
                .doOnComplete(() -> sProviderStatus.onNext(new ProviderStatus(false, null)));
    }

    private static <T extends ContentBundle> T read(JSONObject json, T bundle) {
        bundle._id = json.optString("id", null);
        bundle._title = json.optString("title", null);
        bundle._description = json.optString("description", null);
        bundle._imageUrl = absolute(json.optString("imageUrl", null));
        return bundle;
    }

    private static String url(String path) {
        return ServiceLocator.get(ConfigProvider.class).getValue("api_base_url", String.class) + path;
    }

    /** A URL the server gives relative to its base URL, made absolute. */
    private static String absolute(String url) {
        return url == null || url.contains("://") ? url : url(url);
    }

    private static Single<JSONObject> get(String url, boolean cached) {
        return Single.fromCallable(() -> {
            ServiceCache cache = ServiceLocator.get(ServiceCache.class);
            String body = cached ? cache.get(url) : null;
            if (body == null) {
                body = request("GET", url);
                if (cached) {
                    cache.put(url, body);
                }
            }
            return new JSONObject(body);
        });
    }

    static String request(String method, String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String userAgent = ServiceLocator.get(SessionInfo.class).getUserAgent();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException(method + " " + url + " answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
