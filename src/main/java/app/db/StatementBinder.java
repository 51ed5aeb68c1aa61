/*
 * Declares binding of positional statement parameters by type (long, double, string, blob, null),
 * and extends Closeable.
 */
package app.db;

import java.io.Closeable;

public interface StatementBinder extends Closeable {

  void bindLong(int position, long value);

  void bindDouble(int position, double value);

  void bindString(int position, String value);

  void bindBlob(int position, byte[] value);

  void bindNull(int position);
}
