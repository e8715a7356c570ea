package com.veltavo.discoverygo.droid_shared.views;

/**
 * A full-screen message (splash, error) with no content frame.
 */
public abstract class BaseMessageView extends BaseActivity {
}
