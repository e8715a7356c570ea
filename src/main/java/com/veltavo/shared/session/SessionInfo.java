package com.veltavo.shared.session;

/**
 * The session's values. It holds the app's one user agent, which every caller reads and sets here.
 */
public class SessionInfo {
    private volatile String _userAgent;

    public String getUserAgent() {
        return _userAgent;
    }

    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }
}
