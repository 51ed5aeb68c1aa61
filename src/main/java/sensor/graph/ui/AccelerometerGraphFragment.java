/*
 * Plots live accelerometer X, Y and Z from the app's telemetry and shows each value in g. onResume
 * starts a background thread that, while the flight controller stays connected, refreshes
 * telemetry about every 100 ms, feeds the three values to the graph and posts the label text to
 * the UI thread; onPause cancels that thread. The spinner picks the plotted range, which sets the
 * graph scale and the four range labels. The thread reads app and the views set up in onCreate and
 * onCreateView, and shares lastSampleTime with the fragment.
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
 * Shows a Accelerometer sensor graph.
 *
 */
public class AccelerometerGraphFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Current sampling thread, or null while paused; a new one replaces it on each resume.
     */
    private AccelerometerSampler sampler;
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
     * Wall-clock time in ms of the last sample, used to space samples 100 ms apart; seeding it in
     * onCreate makes the first sample wait out whatever remains of 100 ms since creation.
     */
    private long lastSampleTime = 0;

    /**
     * Check for screen size
     */
    private Boolean isLargeScreen() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidth = configuration.smallestScreenWidthDp;
        // Devices whose smallest width is 720 dp or more get the landscape layout: 800 dp counts
        // as large, 600 dp does not.
        if (screenWidth < 720)
            return false;
        else
            return true;
    }

    /**
     * Returns a new instance of this fragment
     * @return A new instance of fragment {@link AccelerometerGraphFragment}
     */
    public static Fragment newInstance() {
        return new AccelerometerGraphFragment();
    }

    /**
     * Create the instance for sampling thread
     * starting the thread
     */
    protected void startSampling() {
        // Cancels any earlier thread first so that only the new one is still asked to run.
        stopSampling();

        sampler = new AccelerometerSampler();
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
        // The cast requires the hosting activity's application to be App, which supplies telemetry
        // and the connection flag.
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
        // Set the unit text
        TextView unitView = contentView.findViewById(R.id.unit_text);
        String unitString = "Unit: g";
        unitView.setText(unitString);
        //Create Graph view
        graphView = contentView.findViewById(R.id.graph);
        //Create label view
        xLabel = contentView.findViewById(R.id.graph_value_x);
        yLabel = contentView.findViewById(R.id.graph_value_y);
        zLabel = contentView.findViewById(R.id.graph_value_z);
        //Create Ranged label view
        halfLabel = contentView.findViewById(R.id.graph_point_range_half);
        positiveLabel = contentView.findViewById(R.id.graph_point_range_positive);
        negHalfLabel = contentView.findViewById(R.id.graph_point_range_negative_half);
        negLabel = contentView.findViewById(R.id.graph_point_range_negative);

        //Create the spinner
        Spinner spinner = contentView.findViewById(R.id.range_select_spinner);
        Float[] spinnerItems = { 0.5F, 1.0F, 2.0F };
        // Create the adapter and set it to the dropdown spinner
        ArrayAdapter<Float> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.item_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        // Index 1 makes 1.0 g the default; the resulting onItemSelected call sets the first scale
        // and labels.
        spinner.setSelection(1);

        return contentView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        Float selectedSize = (Float) adapterView.getItemAtPosition(pos);
        // Converts g to thousandths before the 10 is added: 1.0 gives setScale(1010), 0.5 gives
        // 510 and 2.0 gives 2010.
        int scale_new = (int) (selectedSize * 1000f);
        graphView.setScale(scale_new+10);
        // The labels mark the full and half range on each side; for 2.0 they read -2.0g, 2.0g,
        // -1.0g and 1.0g.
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
        // Sampling runs only between onResume and onPause, and this call ends it.
        stopSampling();
    }

    @Override
    public void onResume() {
        super.onResume();
        startSampling();
    }

    /**
     * A thread for sampling accelerometer values
     *
     */
    private class AccelerometerSampler extends Thread {
        // set to true to end the sampling loop
        private boolean running = false;

        /**
         * Only sets the flag, so the thread ends at its next check; a sample taken during the
         * sleep is still drawn after onPause.
         */
        public void cancel() {
            running = true;
        }

        @Override
        public void run() {
            while (!running) {
                // if the connection is truned off abort the loop
                if(!app.flightController.connected){
                    // A lost connection ends this thread for good; sampling restarts only with the
                    // next onResume.
                    running = true;
                }

                if (running)
                    break;

                // update telemetry
                app.telemetry.update();

                // sleep for a while to get good sampling rate
                try {
                    // Telemetry is updated before this pause, so the sleep only tops up the gap:
                    // 30 ms since the last sample means 70 ms of sleep, while 150 ms means no
                    // sleep.
                    long deltaTime = System.currentTimeMillis() - lastSampleTime;
                    if (deltaTime < 100)
                        Thread.sleep(100 - deltaTime);

                    lastSampleTime = System.currentTimeMillis();

                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on and the current sample is
                    // still plotted.
                    e.printStackTrace();
                }

                // we have a new sample, feed the graph
                graphView.addFirstValue(app.telemetry.accelX);
                graphView.addSecondValue(app.telemetry.accelY);
                graphView.addThirdValue(app.telemetry.accelZ);
                //Call the redraw method to update the graph
                graphView.redraw();

                // Label text changes go through the UI thread, while graph values and redraw are
                // issued from this thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update labels
                        xLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.accelX * 0.001f)));
                        yLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.accelY * 0.001f)));
                        zLabel.setText(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.accelZ * 0.001f)));
                    }
                });
            }
        }
    }
}
