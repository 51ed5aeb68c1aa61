/*
 * Null-safe equality check: identical references or a.equals(b) when a is non-null.
 */
package app.measurement;

public abstract class EqualityUtil {
   public static boolean isEqual(Object a, Object b) {
      return a == b || a != null && a.equals(b);
   }
}
