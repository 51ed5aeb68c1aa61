/*
 * Immutable holder for a single R1_2 payload, fixed at construction.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.R1_2;

public final class PayloadHolder {
   public final R1_2 payload;

   public PayloadHolder(R1_2 payload) {
      this.payload = payload;
   }
}
