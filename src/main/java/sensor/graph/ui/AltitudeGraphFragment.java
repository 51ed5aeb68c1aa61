/*
 * Plots barometric altitude on its own graph, reusing the three-axis sensor layout with its axis
 * graph and X/Y/Z captions hidden. onResume starts a thread that, while the flight controller
 * stays connected, refreshes telemetry about every 100 ms and widens the plotted range when
 * altitude leaves it. The thread then adds the point and posts the value and five range labels to
 * the UI thread; onPause cancels it. The range lives in minScale and maxScale, which are shared by
 * the thread and its posted label update.
 */
package sensor.graph.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;

import view.CustomBaroGraphView;

/**
 * Shows a Altitude sensor graph.
 *
 */
public class AltitudeGraphFragment extends Fragment {
	private CustomBaroGraphView altitudeGraphView;
	private Activity activity;
	private AltitudeUpdater updater;

	private TextView valueView;
	private TextView upperQuarterLabel;
	private TextView maxLabel;
	private TextView midLabel;
	private TextView minLabel;
	private TextView lowerLabel;

	/**
	 * Plotted range in cm, set to 0..100 only in onCreate, so a range widened by the thread is
	 * kept across pause and resume.
	 */
	private int minScale;
	private int maxScale;
    private App app;


    /**
     * Time in ms of the last sample, which the thread uses to keep samples 100 ms apart.
     */
    private long lastSampleTime = 0;
    private View contentView;

    /**
     * Check for screen size
     */
    private Boolean isLargeScreen() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidth = configuration.smallestScreenWidthDp;
        if (screenWidth < 720)
            return false;
        else
            return true;
    }

    /**
     * returns instance of the fragment
     */
    public static Fragment newInstance() {
		return new AltitudeGraphFragment();
	}


    /**
     * Create the instance for sampling thread
     * starting the thread
     */
    protected void startSampling() {
        stopSampling();

        updater = new AltitudeUpdater();
        updater.start();
    }

    /**
     * Stopping the sampling thread
     */
    protected void stopSampling() {
        if (updater != null)
            updater.cancel();
        updater = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        app = (App) activity.getApplication();

        lastSampleTime = System.currentTimeMillis();
        //set scale range
        maxScale = 100;
        minScale = 0;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        if (isLargeScreen()) {
			contentView = inflater.inflate(R.layout.fragment_sensor_graph_landscape, container, false);
        } else {
			contentView = inflater.inflate(R.layout.fragment_sensor_graph_portrait, container, false);
        }
        //hide unwanted graph views
		contentView.findViewById(R.id.graph).setVisibility(View.GONE);
        contentView.findViewById(R.id.label_accelerometer_x).setVisibility(View.GONE);
        contentView.findViewById(R.id.label_accelerometer_y).setVisibility(View.GONE);
        contentView.findViewById(R.id.label_accelerometer_z).setVisibility(View.GONE);

        TextView unitView = contentView.findViewById(R.id.unit_text);
        String unitString = "Unit: cm";
        unitView.setText(unitString);
        //create labels to show min, max and mid level
		upperQuarterLabel = contentView.findViewById(R.id.graph_point_range_half);
        maxLabel = contentView.findViewById(R.id.graph_point_range_positive);
        lowerLabel = contentView.findViewById(R.id.graph_point_range_negative_half);
        minLabel = contentView.findViewById(R.id.graph_point_range_negative);
        midLabel = contentView.findViewById(R.id.graph_point_range_middle);
        //show alt value
        valueView = contentView.findViewById(R.id.graph_value_x);
        // Shows the current telemetry altitude until the thread posts new values.
        valueView.setText(String.valueOf(app.telemetry.altitude));

        View graphView = contentView.findViewById(R.id.altitude_graph);
        graphView.setVisibility(View.VISIBLE);

        altitudeGraphView = contentView.findViewById(R.id.altitude_graph);
        altitudeGraphView.setRange(minScale, maxScale);
        minLabel.setText(String.valueOf(minScale));
        maxLabel.setText(String.valueOf(maxScale));
        // The starting labels split 0..100 into quarters: 0, 25, 50, 75 and 100.
        midLabel.setText(String.valueOf((int)(maxScale*0.5f)));
        lowerLabel.setText(String.valueOf((int)(maxScale*0.25f)));
        upperQuarterLabel.setText(String.valueOf((int)(maxScale*0.75f)));

		return contentView;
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
	 * A thread for sampling altitude values
	 * 
	 */
	private class AltitudeUpdater extends Thread {
		// set to true to end the sampling loop
		private boolean running = false;

		/**
		 * Only sets the flag; the thread stops at its next check, so one more point may still be
		 * added after onPause.
		 */
		public void cancel() {
			running = true;
		}

		@Override
		public void run() {
			while (!running) {
				// if the connection is truned off abort the loop
				if(!app.flightController.connected){
					// A lost connection ends the thread; only the next onResume starts another.
					running = true;
				}

				if (running)
					break;

				// update telemetry
				app.telemetry.update();

				// sleep for a while to adjust sampling rate
				try {
					// The sleep covers only what remains of 100 ms after the telemetry update: 40
					// ms already used means 60 ms asleep.
					long deltaTime = System.currentTimeMillis() - lastSampleTime;
					if (deltaTime < 100)
						Thread.sleep(100 - deltaTime);

					lastSampleTime = System.currentTimeMillis();

				} catch (InterruptedException e) {
					// An interrupt is only logged; the point is still plotted.
					e.printStackTrace();
				}
				// update scale
				if (app.telemetry.altitude < minScale){
                    // Below the range, min drops by 50 and max mirrors it, so 0..100 with altitude
                    // -10 gives -50..50. Each sample widens the range by only one step of 50.
                    minScale = minScale-50;
					maxScale = - minScale;
				}else if (app.telemetry.altitude > maxScale){
                    // Above the range, max grows by 50 and min mirrors it once it has left zero:
                    // 0..100 with altitude 120 gives 0..150, while -50..50 with altitude 70 gives
                    // -100..100.
                    maxScale = maxScale+50;
                    if (minScale != 0)
						minScale = - maxScale;
				}
                // adding a point to the graph
				altitudeGraphView.setRange(minScale, maxScale);
				altitudeGraphView.addPoint(app.telemetry.altitude);
				altitudeGraphView.redraw();

				// Label updates are posted to the UI thread, which reads the range fields when the
				// update runs.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// update labels
						valueView.setText(String.valueOf(app.telemetry.altitude));
						minLabel.setText(String.valueOf(minScale));
						maxLabel.setText(String.valueOf(maxScale));
						// A range off zero is symmetric, so the labels show 0 in the middle and
						// half of each bound: -100..100 gives -50, 0 and 50.
						if (minScale != 0){
                            midLabel.setText(String.valueOf(0));
                            lowerLabel.setText(String.valueOf((int)(minScale*0.5f)));
                            upperQuarterLabel.setText(String.valueOf((int)(maxScale*0.5f)));
                        }else{
                            // A range starting at 0 is split into quarters with int truncation:
                            // max 150 gives 37, 75 and 112.
                            midLabel.setText(String.valueOf((int)(maxScale*0.5f)));
                            lowerLabel.setText(String.valueOf((int)(maxScale*0.25f)));
                            upperQuarterLabel.setText(String.valueOf((int)(maxScale*0.75f)));
						}
					}
				});
			}
		}
	}
}
