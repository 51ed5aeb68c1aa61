/*
 * Shows the flight log as a table and summary counts drawn from the flight_logs SQLite table and
 * from FlightTracker. On create, loadLogRows first calls renumberRows, which deletes rows without
 * a crash status and rewrites srno as 1..n in the existing order, then reads the remaining rows
 * newest first and appends one TableRow per row. The counters shown above the table come from
 * FlightTracker queries made after the table is filled. An info card toggles on a button press and
 * hides itself after five seconds.
 */
package com.ixtera.controller.multiwiiremote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ixtera.controller.R;

import java.util.ArrayList;

import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;

/**
 * Shows local flight history and derived stats from the flight tracking
 * database.
 */
public class FlightLogActivity extends AppCompatActivity {

    private TableLayout logTable;
    private TextView flightsText;
    private TextView crashesText;
    private TextView landsText;
    private TextView bestTimeText;
    private TextView totalDurationText;
    private ImageButton infoButton;
    private ImageButton backButton;
    private CardView infoCard;
    private int logCount;
    private int landCount;
    private int crashCount;
    private int flightCount;
    private int noobCount;
    private int rowCount = 0;
    private int colCount = 0;
    private Boolean sorted = false;
    private ArrayList flightRows = new ArrayList<>();
    private ArrayList crashRows = new ArrayList<>();


    /**
     * Width 0 with a weight lets the TableRow split its width by weight; five cells of weight 2
     * each get one fifth of the row.
     */
    private TextView createCell(String text, float weight) {
        TextView cell = new TextView(FlightLogActivity.this);
        cell.setText(text);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, weight);
        cell.setLayoutParams(params);
        cell.setPadding(10, 5, 10, 5);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        return cell;
    }


    /**
     * Runs the delete and the renumbering in one transaction, so both are committed together or
     * neither is if an exception escapes before setTransactionSuccessful.
     */
    private void renumberRows() {
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete rows where crash_status is NULL or empty
            db.delete("flight_logs", "crash_status IS NULL OR crash_status = ''", null);

            // Fetch remaining _id values in order
            Cursor cursor = db.rawQuery("SELECT _id FROM flight_logs ORDER BY srno ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Serial numbers restart at 1 and follow the old srno order; surviving srno values
                // 3, 5 and 9 become 1, 2 and 3.
                int serialNo = 1;

                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    ContentValues values = new ContentValues();
                    values.put("srno", serialNo);

                    db.update(
                            "flight_logs",
                            values,
                            "_id = ?",
                            new String[]{ String.valueOf(id) }
                    );

                    serialNo++;
                } while (cursor.moveToNext());

                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    private void loadLogRows() {
        // Renumbering first means the srno column shown is contiguous from 1 up to the number of
        // logged flights.
        renumberRows();

        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // GROUP BY time_stamp shows rows that share a timestamp as a single table row, and ORDER
        // BY srno DESC lists the highest serial, the last in srno order, first.
        String query = "SELECT srno, time_stamp, flight_time, crash_status, total_flight_time " +
                "FROM flight_logs " +
                "WHERE crash_status IS NOT NULL AND crash_status != ''  " +
                "GROUP BY time_stamp " +
                "ORDER BY srno DESC";

        Cursor cursor = db.rawQuery(query, null);

        // An empty result adds no rows and leaves the table with only what the layout defines.
        if (cursor != null && cursor.moveToFirst()) {
            int rowIndex = 0;
            do {
                int srno = cursor.getInt(cursor.getColumnIndexOrThrow("srno"));
                String timeStamp = cursor.getString(cursor.getColumnIndexOrThrow("time_stamp"));
                String flightTime = cursor.getString(cursor.getColumnIndexOrThrow("flight_time"));
                String crashStatus = cursor.getString(cursor.getColumnIndexOrThrow("crash_status"));
                String totalFlightTime = cursor.getString(cursor.getColumnIndexOrThrow("total_flight_time"));

                TableRow row = new TableRow(FlightLogActivity.this);
                // Even positions get a light grey background and odd positions white, giving
                // alternating stripes counted from the first displayed row.
                if (rowIndex % 2 == 0) {
                    row.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    row.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                rowIndex++;

                TextView cell1 = createCell(String.valueOf(srno), 2);
                TextView cell2 = createCell(timeStamp, 2);
                TextView cell3 = createCell(flightTime, 2);
                TextView cell4 = createCell(crashStatus, 2);
                TextView cell5 = createCell(totalFlightTime, 2);

                row.addView(cell1);
                row.addView(cell2);
                row.addView(cell3);
                row.addView(cell4);
                row.addView(cell5);
                logTable.addView(row);
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_log);
        logTable = findViewById(R.id.logTable);
        flightsText = findViewById(R.id.flightsText);
        crashesText = findViewById(R.id.crashesText);
        landsText = findViewById(R.id.landsText);
        bestTimeText = findViewById(R.id.bestTimeText);
        totalDurationText = findViewById(R.id.totalDurationText);
        infoButton = findViewById(R.id.infoButton);
        infoCard=findViewById(R.id.infoCard);
        backButton= findViewById(R.id.back);
        // Loads the table before the summary counters are read below, so those counts see the rows
        // left after renumberRows deleted empty-status entries.
        loadLogRows();
        backButton.setOnClickListener(v -> {
            FlightLogActivity.this.finish();

        });

        infoCard.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        // A single Runnable instance is kept so the same object can be both posted and removed.
        Runnable hideInfoRunnable = () -> infoCard.setVisibility(View.INVISIBLE);

        infoButton.setOnClickListener(v -> {
            if (infoCard.getVisibility() == View.VISIBLE) {
                infoCard.setVisibility(View.INVISIBLE);
                // Cancels the pending auto-hide; otherwise reopening the card within five seconds
                // would let the earlier callback hide it early.
                handler.removeCallbacks(hideInfoRunnable);
            } else {
                infoCard.setVisibility(View.VISIBLE);
                // The card hides itself 5000 ms after being shown unless it is closed first.
                handler.postDelayed(hideInfoRunnable, 5000);
            }
        });

        logCount = FlightTracker.getInstance().getLogCount(this);

        landCount = FlightTracker.getInstance().getLandStatusCount(this);
        crashCount = FlightTracker.getInstance().getCrashStatusCount(this);
        noobCount = FlightTracker.getInstance().getNoobCount(this);
        // Flights exclude the entries FlightTracker counts as noob; 12 logs with 2 noob entries
        // show 10 flights.
        flightCount = logCount - noobCount;

        crashesText.setText("Crashes: "+crashCount);
        landsText.setText("Lands: "+landCount);
        flightsText.setText("Flights: "+flightCount);
        bestTimeText.setText("Best Time: " + FlightTracker.getInstance().getFlightMode());
        String totalFlightTimeText = FlightTracker.getInstance().getTotalFlightTime(this);
        totalDurationText.setText("Total Flight Duration: " + totalFlightTimeText);

        Log.d("FlightCount","land:"+landCount+" Crash:"+crashCount+" Noobs:"+noobCount);
        // Values read only for the debug log below and not shown on screen.
        String lastTotalFlightTime = FlightTracker.getInstance().getTotalFlightTime(this);
        String lastTimestamp = FlightTracker.getInstance().getLatestTimestamp(this);
        Log.d("ggg", "LastTimeStamp: " + lastTimestamp + " lastTotalFlight: "+lastTotalFlightTime);
    }

}
