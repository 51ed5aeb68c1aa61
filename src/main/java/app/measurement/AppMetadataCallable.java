/*
 * Defers building a zzu named "internal.appMetadata" until call() runs, wrapping an F1_2 made from
 * the stored service and appId; each call creates fresh instances.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzu;
import com.google.android.gms.measurement.internal.F1_2;
import com.google.android.gms.measurement.internal.L1_2;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable<Object> {
   public final L1_2 service;

   public final String appId;

   public AppMetadataCallable(L1_2 service, String appId) {
      this.service = service;
      this.appId = appId;
   }

   @Override
   public final Object call() {
      return new zzu("internal.appMetadata", new F1_2(this.service, this.appId));
   }
}
