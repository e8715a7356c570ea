/*
 * Reacts to a session-expiry broadcast. It logs an analytics event, starts a logout, and blanks
 * the stored token. If any activity is in the foreground, it then reopens the main screen flagged
 * as an affiliate logout. Broadcasts without the expiry marker are ignored.
 */
package com.veltavo.discoverygo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.core.common.navigation.IntentFactory;
import com.veltavo.discoverygo.core.data.analytics.AnalyticsTracker;
import com.veltavo.shared.session.SessionStore;
import com.veltavo.shared.session.Session;
import com.veltavo.shared.session.LogoutCallback;
import com.veltavo.common.utils.ForegroundTracker;
import com.veltavo.common.utils.Logs;

import com.foodnetwork.watcher.R;

public class DiscoveryBroadcastReceiver extends BroadcastReceiver {

    public String TAG = Logs.tagFor(DiscoveryBroadcastReceiver.class);

    public static final String AUTH_SESSION_TTL = "auth_session_ttl";
    public static final String AFFILIATE_LOGOUT = "affiliate_logout";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only acts when the extra under AUTH_SESSION_TTL carries that same string as its value.
        // Calling equals on the constant also handles a missing extra, which returns null.
        if (AUTH_SESSION_TTL.equals(intent.getStringExtra(AUTH_SESSION_TTL))) {
            AnalyticsTracker.Event analyticsEvent = AnalyticsTracker.Event.create(context, context.getString(R.string.analytics_t_mso_410));
            AnalyticsTracker.track(analyticsEvent);

            Session session = Session.getInstance();
            session.logout(context, new LogoutCallback(this));

            // The token is blanked right after logout is requested, whatever the callback later
            // reports.
            SessionStore.setToken(context, "");
            // The app counts as open when the tracker records at least one foreground activity.
            boolean isAppOpen = ForegroundTracker.foregroundActivityCount > 0;
            if (isAppOpen) {
                Intent broadcastIntent = IntentFactory.createMainIntent(context);
                broadcastIntent.putExtra(AFFILIATE_LOGOUT, true);
                // NEW_TASK is needed because a receiver's context is not an Activity. SINGLE_TOP
                // reuses an existing top instance instead of stacking a new one.
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(broadcastIntent);
            }
        }
    }
}
