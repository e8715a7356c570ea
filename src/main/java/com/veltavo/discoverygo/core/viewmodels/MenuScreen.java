package com.veltavo.discoverygo.core.viewmodels;

/**
 * What a sidebar entry shows in the main screen's content frame: the entry's name, from the
 * selection it is opened with. A class of its own, so that other content is not taken for it.
 */
public class MenuScreen extends ContentScreen {
}
