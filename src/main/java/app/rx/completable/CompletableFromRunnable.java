/*
 * Runs the Action once per subscription, synchronously inside p. The observer first receives the
 * disposable from Disposables.b, then onError if the Action throws or onComplete otherwise, and
 * neither signal is sent once that disposable has been disposed.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import disposables.Disposable;
import disposables.Disposables;
import exceptions.Exceptions;
import functions.Action;

/**
 * Runs an Action and calls the appropriate event method.
 */
public final class CompletableFromRunnable extends Completable {
  final Action runnable;


  public CompletableFromRunnable(Action constructor) {
    runnable = constructor;
  }


  @Override
  protected void p(CompletableObserver observer) {
    Disposable d = Disposables.b();
    observer.onSubscribe(d);
    try {
      runnable.run();
    } catch (Throwable e) {
      Exceptions.b(e);
      if (!d.isDisposed()) {
        observer.onError(e);
      }
      return;
    }
    if (!d.isDisposed()) {
      observer.onComplete();
    }
  }
}
