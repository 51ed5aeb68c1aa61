// Stand-in for the multi-state switch library (com.davidmiguel:multistateswitch), which isn't
// served here.
package com.davidmiguel.multistateswitch;

/**
 * Told of each state selection of a MultiStateSwitch.
 */
public interface StateListener {

    /** stateIndex is the index of the selected state, 0 for the first. */
    void onStateSelected(int stateIndex, State state);
}
