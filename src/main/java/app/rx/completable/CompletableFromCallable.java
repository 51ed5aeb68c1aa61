/*
 * Calls the Callable once per subscription, synchronously inside p, and discards its return value.
 * The observer first receives the disposable from Disposables.b, then onError if call() throws or
 * onComplete if it returns, each only while that disposable is undisposed.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import disposables.Disposable;
import disposables.Disposables;
import exceptions.Exceptions;

import java.util.concurrent.Callable;

/**
 * Executes a Callable and dispatches the error or completion event to the downstream.
 */
public final class CompletableFromCallable extends Completable {
  final Callable<?> callable;


  public CompletableFromCallable(Callable<?> constructor) {
    this.callable = constructor;
  }


  @Override
  protected void p(CompletableObserver observer) {
    Disposable d = Disposables.b();
    observer.onSubscribe(d);
    try {
      callable.call();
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
