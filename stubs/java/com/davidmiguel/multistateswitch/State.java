// Stand-in for the multi-state switch library (com.davidmiguel:multistateswitch), which isn't
// served here.
package com.davidmiguel.multistateswitch;

/**
 * One state of a MultiStateSwitch, handed to its listeners; the app reads nothing from it.
 */
public class State {

    State() {
    }
}
