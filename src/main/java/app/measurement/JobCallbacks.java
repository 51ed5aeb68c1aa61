/*
 * Callbacks for delivering an intent, reporting a finished job and checking whether a job ID is
 * running.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallbacks {
   void onIntentReceived(Intent intent);
   void onJobComplete(JobParameters jobParameters, boolean flag);
   boolean isJobRunning(int id);
}
