/*
 * Plots live gyro X, Y and Z in deg/s from the app's telemetry. While the fragment is resumed, a
 * background thread refreshes telemetry about every 100 ms as long as the flight controller stays
 * connected. It adds the three rates to the graph and posts their raw values to the labels on the
 * UI thread; onPause cancels it. A spinner sets the plotted range, which goes to the graph
 * unchanged and is written to the four range labels.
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

import view.CustomGraphView;

/**
 * Shows a Gyro sensor graph.
 *
 */
public class GyroGraphFragment extends Fragment implements AdapterView.OnItemSelectedListener {


    /**
     * Running sampler, or null when paused; a new one replaces it on each resume.
     */
    private GyroSampler sampler;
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
     * Time in ms of the last sample, shared with the thread to space samples 100 ms apart.
     */
    private long lastSampleTime = 0;


    private Boolean isLargeScreen() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidth = configuration.smallestScreenWidthDp;
        // A smallest side of 720 dp or more counts as large and picks the landscape layout.
        if (screenWidth < 720)
            return false;
        else
            return true;
    }

    /**
     * Returns a new instance of this fragment
     * @return A new instance of fragment {@link GyroGraphFragment}
     */
    public static Fragment newInstance() {
        return new GyroGraphFragment();
    }


    /**
     * Create the instance for sampling thread
     * starting the thread
     */
    protected void startSampling() {
        // Asks any earlier thread to stop before a new one starts.
        stopSampling();

        sampler = new GyroSampler();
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
        // The cast requires the activity's application to be App, the source of telemetry and
        // connection state.
        app = (App) activity.getApplication();

        // Seeding the time here makes the first sample wait out whatever remains of 100 ms after
        // creation.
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
        String unitString = "Unit: deg/s";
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
        Integer[] spinnerItems = { 100, 500, 1000, 2000 };
        // Create the adapter and set it to the dropdown spinner
        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.item_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
        // Makes 500 the default; the resulting onItemSelected call sets the initial scale and
        // labels.
        spinner.setSelection(1);

        return contentView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // This cast unboxes the Integer returned by the adapter.
        int selectedSize = (int) adapterView.getItemAtPosition(pos);
        // The chosen rate is used as the scale as it is; for 500 the labels read -500, 500, -250
        // and 250, with the half values cast to int.
        graphView.setScale(selectedSize);
        negLabel.setText(String.valueOf(-1 * selectedSize));
        positiveLabel.setText(String.valueOf(selectedSize));
        negHalfLabel.setText(String.valueOf((int) (-0.5f * selectedSize)));
        halfLabel.setText(String.valueOf((int) (selectedSize * 0.5f)));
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
     * A thread for sampling gyro values
     */
    private class GyroSampler extends Thread {

        // set to true to end the sampling loop
        private boolean running = false;

        /**
         * Sets the stop flag only; a sample already in progress is still drawn before the loop
         * exits.
         */
        public void cancel() {
            running = true;
        }

        @Override
        public void run() {
            while (!running) {
                // if the connection is truned off abort the loop
                if(!app.flightController.connected){
                    // When the link drops, the thread ends and stays ended until the next
                    // onResume.
                    running = true;
                }

                if (running)
                    break;

                // update telemetry
                app.telemetry.update();

                // sleep for a while to adjust sampling rate
                try {
                    // Sleeps just the remainder of 100 ms since the previous sample: 25 ms elapsed
                    // means 75 ms of sleep, and 120 ms means none.
                    long deltaTime = System.currentTimeMillis() - lastSampleTime;
                    if (deltaTime < 100)
                        Thread.sleep(100 - deltaTime);

                    lastSampleTime = System.currentTimeMillis();

                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the sample still goes to the graph.
                    e.printStackTrace();
                }

                // Graph values and redraw come from this thread; only the label text is posted to
                // the UI thread.
                graphView.addFirstValue(app.telemetry.gyroX);
                graphView.addSecondValue(app.telemetry.gyroY);
                graphView.addThirdValue(app.telemetry.gyroZ);
                graphView.redraw();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The gyro labels show the raw telemetry numbers with no scaling.
                        xLabel.setText(String.valueOf(app.telemetry.gyroX));
                        yLabel.setText(String.valueOf(app.telemetry.gyroY));
                        zLabel.setText(String.valueOf(app.telemetry.gyroZ));
                    }
                });
            }
        }
    }
}
