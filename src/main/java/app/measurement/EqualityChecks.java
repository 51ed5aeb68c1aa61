/*
 * True for identical references, including two nulls, else a.equals(b).
 */
package app.measurement;

public abstract class EqualityChecks {
   public static boolean isEqual(Object a, Object b) {
      return a == b || a != null && a.equals(b);
   }
}
