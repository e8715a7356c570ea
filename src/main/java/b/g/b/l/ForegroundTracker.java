package b.g.b.l;

/**
 * The count of the app's started activities; the navigator keeps it as they start and stop.
 */
public final class ForegroundTracker {
    public static int foregroundActivityCount;

    private ForegroundTracker() {}
}
