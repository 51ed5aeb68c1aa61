/*
 * Plots live magnetometer X, Y and Z from the app's telemetry, with the unit caption set to Ga.
 * onResume starts a thread that, while the flight controller stays connected, refreshes telemetry
 * about every 100 ms and adds the three values to the graph. It then posts those values, scaled by
 * 0.001, to the labels on the UI thread; onPause cancels it. The spinner range sets the graph
 * scale and the range labels. The fragment and its thread share app, the views and lastSampleTime.
 */
package sensor.graph.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;

import java.util.Locale;

import view.CustomGraphView;

/**
 * Shows a magnetometer sensor value in graph.
 *
 */
public class MagnetometerGraphFragment extends Fragment implements AdapterView.OnItemSelectedListener {


    /**
     * Active sampler or null; each resume cancels the old one and starts a new one.
     */
    private MagnetometerSampler sampler;
    private CustomGraphView graphView;
    private TextView xLabel;
    private TextView yLabel;
    private TextView zLabel;
    private TextView negHalfLabel;
    private TextView negLabel;
    private TextView halfLabel;
    private TextView positiveLabel;
    private Activity activity;
    private View contentView;
    private App app;

    /**
     * Last sample time in ms, which the thread keeps 100 ms apart; it is seeded in onCreate.
     */
    private long lastSampleTime = 0;

    /***
     * Checks if the device is phone or tablet
     */
    private Boolean isLargeScreen() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidth = configuration.smallestScreenWidthDp;
        // A smallest width below 720 dp, such as 600 dp, picks portrait; 720 dp and above picks
        // landscape.
        if (screenWidth < 720)
            return false;
        else
            return true;
    }

    /**
     * Returns a new instance of this fragment
     * @return A new instance of fragment {@link MagnetometerGraphFragment}
     */
    public static Fragment newInstance() {
        return new MagnetometerGraphFragment();
    }


    /**
     * Create the instance for sampling thread
     * starting the thread
     */
    protected void startSampling() {
        // Cancels any previous thread before the next one starts.
        stopSampling();

        sampler = new MagnetometerSampler();
        sampler.start();
    }

    /**
     * Stopping the sampling thread
     */
    protected void stopSampling() {
        if (sampler != null)
            sampler.cancel();
        sampler = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Requires the application to be App, which holds the telemetry and connection state.
        app = (App) activity.getApplication();

        lastSampleTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isLargeScreen()) {
            contentView = inflater.inflate(R.layout.fragment_sensor_graph_landscape, container, false);
        } else {
            contentView = inflater.inflate(R.layout.fragment_sensor_graph_portrait, container, false);
        }
        // Set the unit
        TextView unitView = contentView.findViewById(R.id.unit_text);
        String unitString = "Unit: Ga";
        unitView.setText(unitString);
        //Get Graph view
        graphView = contentView.findViewById(R.id.graph);
        //Get three labels
        xLabel = contentView.findViewById(R.id.graph_value_x);
        yLabel = contentView.findViewById(R.id.graph_value_y);
        zLabel = contentView.findViewById(R.id.graph_value_z);
        //Get ranged labels
        halfLabel = contentView.findViewById(R.id.graph_point_range_half);
        positiveLabel = contentView.findViewById(R.id.graph_point_range_positive);
        negHalfLabel = contentView.findViewById(R.id.graph_point_range_negative_half);
        negLabel = contentView.findViewById(R.id.graph_point_range_negative);
        //Get the spinner
        Spinner spinner = contentView.findViewById(R.id.range_select_spinner);
        Float[] spinnerItems = { 0.5F, 1.0F };
        // Create the adpater and set it to the dropdown spinner
        ArrayAdapter<Float> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.item_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        // Index 1 makes 1.0 the default and triggers onItemSelected, which sets the first scale
        // and labels.
        spinner.setSelection(1);

        return contentView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        Float selectedSize = (Float) adapterView.getItemAtPosition(pos);
        // The range is scaled to thousandths before 10 is added: 1.0 gives setScale(1010) and 0.5
        // gives 510.
        int scale_new = (int) (selectedSize * 1000f);
        graphView.setScale(scale_new+10);
        // The labels mark the full and half range on each side of zero: for 0.5 they show -0.5,
        // 0.5, -0.25 and 0.25, each with the suffix.
        negLabel.setText(String.valueOf(-1 * selectedSize) + "g");
        positiveLabel.setText(String.valueOf(selectedSize) + "g");
        negHalfLabel.setText(String.valueOf(-0.5f * selectedSize) + "g");
        halfLabel.setText(String.valueOf(selectedSize * 0.5f) + "g");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSampling();
    }

    @Override
    public void onResume() {
        super.onResume();
        startSampling();
    }

    /**
     * A thread for sampling magnetometer values
     */
    private class MagnetometerSampler extends Thread {

        // set to true to end the sampling loop
        private boolean running = false;

        /**
         * Only sets the flag; the thread leaves at its next check, so one more sample can reach
         * the graph after onPause.
         */
        public void cancel() {
            running = true;
        }

        @Override
        public void run() {
            while (!running) {
                // if the connection is truned off abort the loop
                if(!app.flightController.connected){
                    // Losing the connection ends the thread; sampling resumes only on a later
                    // onResume.
                    running = true;
                }

                if (running)
                    break;

                // update telemetry
                app.telemetry.update();

                // sleep for a while to adjust sampling rate
                try {
                    // The sleep fills the rest of the 100 ms gap after the telemetry update: 10 ms
                    // elapsed gives 90 ms of sleep, and 200 ms gives none.
                    long deltaTime = System.currentTimeMillis() - lastSampleTime;
                    if (deltaTime < 100)
                        Thread.sleep(100 - deltaTime);

                    lastSampleTime = System.currentTimeMillis();

                } catch (InterruptedException e) {
                    // An interrupt is logged and otherwise ignored; the sample is plotted anyway.
                    e.printStackTrace();
                }

                // The graph is fed and redraw is called from this thread; TextView updates are
                // posted to the UI thread below.
                graphView.addFirstValue(app.telemetry.magX);
                graphView.addSecondValue(app.telemetry.magY);
                graphView.addThirdValue(app.telemetry.magZ);
                graphView.redraw();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update labels
                        xLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.magX * 0.001f)));
                        yLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.magY * 0.001f)));
                        zLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.magZ * 0.001f)));
                    }
                });
            }
        }
    }
}
