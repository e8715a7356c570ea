/*
 * Bounded two-level buffer of DiscoveryEvents. The primary list takes events until it holds
 * bundleLimit of them. After that, or while the primary is blocked, add sends events to the
 * secondary list, which is capped at queueLimit. clear empties only the primary, so the next
 * getList can move the next bundle across from the secondary, taking its newest events first. size
 * and contains span both lists.
 */
package com.veltavo.models;

import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.util.ArrayList;

public class DiscoveryEventsQueue implements IDiscoveryEventQueue{


    private ArrayList<DiscoveryEvent> _primaryQueue;
    private ArrayList<DiscoveryEvent> _secondaryQueue;
    private int _bundleLimit;
    private int _queueLimit;
    private boolean _primaryQueueBlocked = false;

    public DiscoveryEventsQueue(int bundlesLimit, int queueLimit){
        _bundleLimit = bundlesLimit;
        _queueLimit = queueLimit;
        // These capacities are only initial sizes; add is what enforces the limits.
        _primaryQueue = new ArrayList<>(_bundleLimit);
        _secondaryQueue = new ArrayList<>(_queueLimit);
    }

    @Override
    public void add(DiscoveryEvent event) {

        if(event == null) return;


        // With bundleLimit 2 and queueLimit 3, events one and two go to the primary and events
        // three to five go to the secondary. Event six then evicts event three.
        if(_primaryQueue.size() >= _bundleLimit || _primaryQueueBlocked){
            // overflow goes to the secondary queue, dropping the oldest event when full
            if (_secondaryQueue.size() == _queueLimit)
                _secondaryQueue.remove(0);
            _secondaryQueue.add(event);
            return;
        }

        _primaryQueue.add(event);

    }

    @Override
    public void remove(DiscoveryEvent event) {

        if(event == null) return;

        // Matching uses equals and removes only the first match. If an equal event is in both
        // lists, only the primary copy goes.
        if(_primaryQueue.contains(event))
            _primaryQueue.remove(event);
        else if(_secondaryQueue.contains(event))
            _secondaryQueue.remove(event);

    }

    @Override
    public DiscoveryEvent get() {

        // Returns the newest event of the secondary when it has any, and otherwise the newest of
        // the primary. With both lists empty the index is -1 and ArrayList.get throws
        // IndexOutOfBoundsException.
        return _secondaryQueue.isEmpty() ? _primaryQueue.get(_primaryQueue.size() - 1)
                : _secondaryQueue.get(_secondaryQueue.size() - 1);
    }

    @Override
    public boolean contains(DiscoveryEvent event) {
        return _primaryQueue.contains(event) || _secondaryQueue.contains(event);
    }

    @Override
    public void clear() {
        // The secondary is kept so a later getList can refill the primary from it.
        _primaryQueue.clear();
    }

    @Override
    public void clearAll() {
        _primaryQueue.clear();
        _secondaryQueue.clear();
    }

    @Override
    public int size() {
        return _primaryQueue.size() + _secondaryQueue.size();
    }

    @Override
    public ArrayList<DiscoveryEvent> getList() {

        // Returns the live primary list rather than a copy, so a caller's changes to it alter the
        // queue. No refill happens while the primary still holds events or is blocked.
        if (!_primaryQueue.isEmpty() || _primaryQueueBlocked)
            return _primaryQueue;

        if (_secondaryQueue.isEmpty())
            return _primaryQueue;

        // refill the empty primary queue from the secondary one, at most one bundle
        if (_secondaryQueue.size() > _bundleLimit ){
            // With 5 secondary events and bundleLimit 2, subList(3, 5) moves the two newest.
            // removeAll then drops every secondary event equal to a moved one, and the three older
            // events stay behind.
            int lastPositonSecondQueue = _secondaryQueue.size();
            _primaryQueue.addAll(_secondaryQueue.subList(lastPositonSecondQueue - _bundleLimit, lastPositonSecondQueue));
            _secondaryQueue.removeAll(_primaryQueue);
        }else{
            _primaryQueue.addAll(_secondaryQueue);
            _secondaryQueue.clear();
        }

        return _primaryQueue;
    }

    @Override
    public void blockPrimaryQueue(boolean isBlocked) {
        // While this is true, add routes everything to the secondary and getList returns the
        // primary unchanged.
        _primaryQueueBlocked = isBlocked;
    }

    @Override
    public boolean isPrimaryQueueBlocked() {
        return _primaryQueueBlocked;
    }
}
