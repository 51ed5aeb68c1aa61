/*
 * Declares one accessor through which an implementer exposes its DbHelper.
 */
package app.provider;

import app.db.DbHelper;

public interface Provider {
  public DbHelper getHelper();
}
