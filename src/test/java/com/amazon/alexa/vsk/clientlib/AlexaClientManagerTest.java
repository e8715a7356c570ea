/*
 * Checks AlexaClientManager's argument rules and the check AlexaClientEventManager makes on status
 * jobs, using the shared manager under Robolectric without starting any server.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlexaClientManagerTest {
    /**
     * getSharedInstance returns one shared manager, so every test in this class calls the same
     * object.
     */
    private final AlexaClientManager manager = AlexaClientManager.getSharedInstance();
    private final List<String> capabilities = Collections.singletonList(AlexaClientManager.CAPABILITY_SEEK_CONTROLLER);

    @Test
    public void initializeRefusesMissingArguments() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call leaves all but one argument valid, so each assertion shows that one argument
        // alone is refused: null capabilities, empty capabilities, a null context, an empty skill
        // id, or a null stage.
        assertThrows(IllegalArgumentException.class, () -> manager.initialize(app, "skill", "live", null));
        assertThrows(IllegalArgumentException.class,
                () -> manager.initialize(app, "skill", "live", Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> manager.initialize(null, "skill", "live", capabilities));
        assertThrows(IllegalArgumentException.class, () -> manager.initialize(app, "", "live", capabilities));
        assertThrows(IllegalArgumentException.class, () -> manager.initialize(app, "skill", null, capabilities));
    }

    @Test
    public void downChannelReadyNeedsAnInstanceId() {
        // Readying the down channel needs a non-empty instance id; null and empty are both
        // refused.
        assertThrows(IllegalArgumentException.class, () -> manager.setDownChannelReady(true, null));
        assertThrows(IllegalArgumentException.class, () -> manager.setDownChannelReady(true, ""));
    }

    @Test
    public void aStatusJobWhoseValueChangedIsDroppedInsteadOfRetried() {
        new AlexaClientEventManager();
        AlexaClientManager.EventType alexaEnabled = AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED;
        // Alexa is not enabled: a job reporting it enabled is stale, one reporting it disabled is not.
        assertFalse(AlexaClientEventManager.enqueueForNextDelivery(new AlexaClientEventPostJob(alexaEnabled, true, "{}"), 0));
        // Both jobs pass 0 as the second argument, so only the reported value differs: the job
        // reporting true gives false, meaning it is dropped, and the job reporting false gives
        // true, meaning it is kept.
        assertTrue(AlexaClientEventManager.enqueueForNextDelivery(new AlexaClientEventPostJob(alexaEnabled, false, "{}"), 0));
    }
}
