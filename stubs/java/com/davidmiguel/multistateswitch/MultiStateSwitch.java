// Stand-in for the multi-state switch library (com.davidmiguel:multistateswitch), which isn't
// served here.
package com.davidmiguel.multistateswitch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of labelled states of which one is selected. Tapping a state selects it; every selection,
 * by tap or by selectState, is reported to the listeners, also when the state was already
 * selected.
 */
public class MultiStateSwitch extends LinearLayout {
    private final List<State> states = new ArrayList<>();
    private final List<StateListener> listeners = new ArrayList<>();
    private int selected;

    public MultiStateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds one state a label, after those already there. */
    public void addStatesFromStrings(List<String> labels) {
        for (String label : labels) {
            final int index = states.size();
            states.add(new State());
            TextView view = new TextView(getContext());
            view.setText(label);
            view.setGravity(Gravity.CENTER);
            view.setPadding(24, 12, 24, 12);
            view.setOnClickListener(v -> selectState(index));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    public void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    /** Selects the state at index (0 for the first) and tells the listeners. */
    public void selectState(int index) {
        selected = index;
        showSelection();
        if (index < states.size()) {
            for (StateListener listener : new ArrayList<>(listeners)) {
                listener.onStateSelected(index, states.get(index));
            }
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setSelected(i == selected);
            view.setBackgroundColor(i == selected ? 0xFFD2115F : 0x33FFFFFF);
            view.setTextColor(i == selected ? Color.WHITE : 0xFFCCCCCC);
        }
    }
}
