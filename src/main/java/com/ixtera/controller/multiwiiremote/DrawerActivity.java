/*
 * Gives the app's main screens a base that makes each name its navigation item, and carries the
 * task that scores a finished flight. ScoreSaveTask reads the pilot's GamingProgress off the main
 * thread, adds the flight's time and points, levels up, and writes the row back through the
 * content resolver. It then stores the new progress in app.personal on the main thread. The task
 * holds MainActivity only weakly, so a closed screen simply ends the task with no result.
 */
package com.ixtera.controller.multiwiiremote;

import android.content.ContentValues;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import app.data.GamingProgress;

import com.ixtera.controller.data.IxteraAviationContentProvider;

import java.lang.ref.WeakReference;

/**
 * Base of the app's main screens: each tells which navigation item it stands for.
 */
public abstract class DrawerActivity extends AppCompatActivity {

    /** The navigation item of this screen, or -1 for none. */
    protected abstract int getNavigationItemId();

    /**
     * Adds a finished flight to the pilot's gaming progress: flight time, best time, and points,
     * ten a minute of flight; every 100 points is a level up, to level 10.
     */
    public static class ScoreSaveTask extends AsyncTask<String, Void, GamingProgress> {
        /**
         * Points needed for one level; what is left after a level up carries over.
         */
        private static final int POINTS_PER_LEVEL = 100;
        /**
         * Levels stop rising here; points past it are capped at POINTS_PER_LEVEL.
         */
        private static final int TOP_LEVEL = 10;

        private final int flightSeconds;
        /**
         * Weak so that a running task doesn't keep a finished screen alive.
         */
        private final WeakReference<MainActivity> activityRef;

        public ScoreSaveTask(int flightSeconds, MainActivity activity) {
            this.flightSeconds = flightSeconds;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected GamingProgress doInBackground(String... strings) {
            MainActivity activity = activityRef.get();
            // A gone screen or a cancelled task yields null, which onPostExecute ignores.
            if (activity == null || isCancelled()) {
                return null;
            }
            String userId = activity.app.user.getUserId();
            GamingProgress progress = GamingProgress.findByUserId(activity, userId);
            if (progress == null) {
                return null;
            }
            // Flight time is kept in hours, best time in minutes.
            progress.setTotalFlightTime(progress.getTotalFlightTime() + flightSeconds / 3600f);
            progress.setBestTime(Math.max(progress.getBestTime(), flightSeconds / 60f));
            // Ten points a minute: a 300 s flight adds 300 / 6 = 50 points.
            float points = progress.getPoints() + flightSeconds / 6f;
            // A level below 1 counts as 1.
            int level = Math.max(1, progress.getLevelNo());
            // Example: level 3 with 80 points plus 50 gives 130, so 30 points and level 4; at
            // level 10 the loop stops and the points stay.
            while (points >= POINTS_PER_LEVEL && level < TOP_LEVEL) {
                points -= POINTS_PER_LEVEL;
                level++;
            }
            // At level 10 points can pass 100; this caps them at 100.
            progress.setPoints(Math.min(points, POINTS_PER_LEVEL));
            progress.setLevelNo(level);
            // Built from the getters after the setters, so the stored row matches the returned
            // progress.
            ContentValues values = GamingProgress.toContentValues(userId, progress.getLevelNo(),
                    progress.getTotalFlightTime(), progress.getBestTime(), progress.getPoints());
            // The user id is bound as a selection argument, so only that user's row changes.
            activity.getContentResolver().update(IxteraAviationContentProvider.gamingUri, values,
                    "user_id = ?", new String[]{userId});
            return progress;
        }

        @Override
        protected void onPostExecute(GamingProgress progress) {
            MainActivity activity = activityRef.get();
            // No result (screen gone, cancelled or no progress row) leaves app.personal as it was.
            if (activity != null && progress != null) {
                activity.app.personal = progress;
            }
        }
    }
}
