/*
 * The private constructor keeps INSTANCE the only instance, shared by every caller; p ends each
 * subscription through EmptyDisposable.complete.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import internal.EmptyDisposable;

/**
 * A Completable that completes immediately when subscribed to.
 */
public final class CompletableEmpty extends Completable {
  public static final Completable
      INSTANCE = new CompletableEmpty();


  private CompletableEmpty() {
  }


  @Override
  public void p(CompletableObserver observer) {
    EmptyDisposable.complete(observer);
  }
}
