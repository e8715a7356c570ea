package com.veltavo.discoverygo.core.datacontexts;

import java.util.Date;

/**
 * The live stream's current program and the next one.
 */
public class LiveProgramInfo {
    public String _currentShowName;
    public String _title;
    public String _currentDescription;
    public String _currentRating;
    public Date _currentStartTime;
    public String _currentStartTimeText;
    public String _nextShowName;
    public Date _nextStartTime;
    public String _nextStartTimeText;
}
