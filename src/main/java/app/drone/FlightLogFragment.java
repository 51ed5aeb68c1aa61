/*
 * Shows the drone flight log as a paged table read from the flight_logs SQLite table, plus a
 * summary card of counts and times fetched from the FlightTracker singleton. onCreateView binds
 * the views and calls loadPage, which queries one page of up to 20 rows, fills logTable and then
 * calls buildPager. The pager's buttons change currentPage and call loadPage again. currentPage
 * and pageCount are shared by loadPage and buildPager, so each page load rebuilds the pager from
 * fresh values.
 */
package app.drone;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixtera.controller.R;

import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;

public class FlightLogFragment extends Fragment {
    private TableLayout logTable;
    private TextView flightsText, crashesText, landsText, bestTimeText,totalDurationText;
    private int sortOrder = 0;
    private int filterMode = 0;
    private Boolean loading = false;
    private int flightCount;
    private int crashCount;
    private int landCount;
    private int noobCount;
    private int totalFlightCount;
    private CardView summaryCard;
    private ImageButton infoButton;
    private LinearLayout pagerLayout;
    /**
     * Zero-based index of the page shown; the pager labels it one higher, so page 0 appears as
     * button 1.
     */
    private int currentPage = 0;
    /**
     * Number of 20-row pages, recomputed by every loadPage call; zero when no row has a non-empty
     * crash_status.
     */
    private int pageCount = 0;

    // Pager button; disabled when it marks the page already shown
    private Button createButton(String text, boolean isCurrentPage) {
        Button btn = new Button(getContext());
        btn.setText(text);
        btn.setEnabled(!isCurrentPage);
        btn.setAllCaps(false);

        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.button_theam);
        btn.setPadding(24, 20, 24, 12);
        btn.setMinWidth(120);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btnParams.setMargins(12, 8, 12, 8);
        btn.setLayoutParams(btnParams);

        return btn;
    }

    /**
     * Width 0 with a weight lets TableRow split the row's width by weight; every row gives all
     * five cells weight 2, so the columns come out equal.
     */
    private TextView createCell(String text, float weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, weight
        );
        cell.setLayoutParams(params);

        cell.setPadding(10, 5, 10, 5);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        return cell;
    }
    /**
     * Rebuilds the table for the given zero-based page, newest srno first, skipping page times 20
     * groups; for example, page 2 skips 40.
     */
    private void loadPage(int page) {
        // Old rows are cleared first so that pages never stack up in the table.
        logTable.removeAllViews();

        // A helper and a database are opened on every call, and the database is closed at the end.
        FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Count distinct timestamps
        Cursor countCursor = db.rawQuery(
                "SELECT COUNT(DISTINCT time_stamp) FROM flight_logs WHERE crash_status IS NOT NULL AND crash_status != ''",
                null
        );
        int totalRecords = 0;
        if (countCursor.moveToFirst()) totalRecords = countCursor.getInt(0);
        countCursor.close();

        // 20 rows per page
        pageCount = (int) Math.ceil((double) totalRecords / 20);

        // If the record count has shrunk below the remembered page, currentPage is clamped to the
        // last page, so 5 with 3 pages becomes 2; with no pages it is left unchanged.
        if (currentPage >= pageCount && pageCount > 0) currentPage = pageCount - 1;

        // Fetch only one row per timestamp
        Cursor cursor = db.rawQuery(
                "SELECT srno, time_stamp, flight_time, crash_status, total_flight_time " +
                        "FROM flight_logs " +
                        "WHERE crash_status IS NOT NULL AND crash_status != '' " +
                        " GROUP BY time_stamp " +
                        "ORDER BY srno DESC " +
                        " LIMIT 20 OFFSET " + (page * 20),
                null
        );

        int rowIndex = 0;
        // Columns are read by position and must match the SELECT order: srno, time_stamp,
        // flight_time, crash_status, total_flight_time.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int srno = cursor.getInt(0);
                String timeStamp = cursor.getString(1);
                String flightTime = cursor.getString(2);
                String crashStatus = cursor.getString(3);
                String totalFlightTime = cursor.getString(4);

                TableRow row = new TableRow(getContext());
                // Rows counted from 0 on this page alternate light grey on even and white on odd,
                // so the striping restarts on each page.
                row.setBackgroundColor(rowIndex % 2 == 0 ? Color.parseColor("#F5F5F5") : Color.WHITE);
                rowIndex++;

                row.addView(createCell(String.valueOf(srno), 2));
                row.addView(createCell(timeStamp, 2));
                row.addView(createCell(flightTime, 2));
                row.addView(createCell(crashStatus, 2));
                row.addView(createCell(totalFlightTime, 2));

                logTable.addView(row);
            } while (cursor.moveToNext());
            cursor.close();
        }

        db.close();
        // The pager is rebuilt only after pageCount has been updated, so its button count and
        // enabled states match the page just loaded.
        buildPager();
    }


    /**
     * Lays out Prev, one numbered button per page and Next, with the current page's button
     * disabled; Prev is disabled on page 0 and Next on the last page.
     */
    private void buildPager() {
        pagerLayout.removeAllViews();

        // Prev
        Button prevBtn = createButton("Prev", currentPage == 0);
        // The pre-decrement updates currentPage before loadPage runs, so the rebuilt pager marks
        // the new page.
        prevBtn.setOnClickListener(v -> loadPage(--currentPage));
        pagerLayout.addView(prevBtn);

        // Page numbers
        for (int i = 0; i < pageCount; i++) {
            // Copied into a final local because the lambda below cannot capture the loop variable
            // i, which keeps changing.
            final int page = i;
            Button pageBtn = createButton(String.valueOf(i + 1), i == currentPage);
            pageBtn.setOnClickListener(v -> { currentPage = page; loadPage(page); });
            pagerLayout.addView(pageBtn);
        }

        // Next
        Button nextBtn = createButton("Next", currentPage == pageCount - 1);
        nextBtn.setOnClickListener(v -> loadPage(++currentPage));
        pagerLayout.addView(nextBtn);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_flight_log, container, false);
        
         // logTable and pagerLayout must be bound before loadPage runs, because it clears and
         // fills both.
         logTable = view.findViewById(R.id.logTable);

        flightsText=view.findViewById(R.id.flightsText);
        crashesText=view.findViewById(R.id.crashesText);
        landsText=view.findViewById(R.id.landsText);
        bestTimeText=view.findViewById(R.id.bestTimeText);
        totalDurationText=view.findViewById(R.id.totalDurationText);
        infoButton=view.findViewById(R.id.infoButton);
        summaryCard=view.findViewById(R.id.summaryCard);
        pagerLayout = view.findViewById(R.id.pagerLayout);

        // currentPage starts at 0, so the first page is shown when the view is created.
        loadPage(currentPage);

        // The summary card stays hidden until the info button is tapped.
        summaryCard.setVisibility(View.INVISIBLE);




// Handler
        Handler handler = new Handler();

// Runnable to hide the summaryCard after 5 seconds
        Runnable hideCardRunnable = new Runnable() {
            @Override
            public void run() {
                summaryCard.setVisibility(View.INVISIBLE);
            }

    };

    // Showing the card schedules a hide after 5000 ms; hiding it by a tap removes that pending
    // hide, so it cannot fire during a later showing.
    infoButton.setOnClickListener(v -> {
            if (summaryCard.getVisibility() == View.VISIBLE) {
                summaryCard.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(hideCardRunnable);
            } else {
                summaryCard.setVisibility(View.VISIBLE);
                handler.postDelayed(hideCardRunnable, 5000);
            }
        });

     // The summary figures are read once, when the view is created, from FlightTracker rather than
     // from the paged query, so they do not change with paging.
     totalFlightCount=FlightTracker.getInstance().getLogCount(getContext());
     landCount=FlightTracker.getInstance().getLandStatusCount(getContext());
     crashCount=FlightTracker.getInstance().getCrashStatusCount(getContext());
     noobCount=FlightTracker.getInstance().getNoobCount(getContext());
     // The noob count is subtracted from the log count: 30 logs with 4 noob entries show "Flights:
     // 26".
     flightCount=totalFlightCount-noobCount;
     crashesText.setText("Crashes: "+crashCount);
     landsText.setText("Lands: "+landCount);
     flightsText.setText("Flights: "+flightCount);
     bestTimeText.setText("Best Time: "+FlightTracker.getInstance().getFlightMode());
     totalDurationText.setText("Total Flight Duration: "+FlightTracker.getInstance().getTotalFlightTime(getContext()));
     Log.d("FlightCount","land:"+landCount+" Crash:"+crashCount+" Noobs:"+noobCount);
     // These values are fetched again only for the debug log below and are not shown in the view.
     String lastTotalFlight=FlightTracker.getInstance().getTotalFlightTime(getContext());
     String lastTime=FlightTracker.getInstance().getLatestTimestamp(getContext());
     String bestTime=FlightTracker.getInstance().getFlightMode();
     Log.d("ggg","LastTimeStamp: "+lastTime+" lastTotalFlight: "+lastTotalFlight+" Best Time:"+bestTime);



        return view;
    }
}
