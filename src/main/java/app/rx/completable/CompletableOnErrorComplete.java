/*
 * Subscribes an OnErrorCompleteObserver to the source; it passes completion and the upstream
 * disposable through unchanged and tests each error with the predicate: true turns it into
 * onComplete, false forwards the error.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;
import disposables.Disposable;
import exceptions.CompositeException;
import exceptions.Exceptions;
import functions.Predicate;

/**
 * Maps the error of the upstream CompletableSource into a complete event if the predicate
 * returns true.
 */
public final class CompletableOnErrorComplete extends Completable {
  final CompletableSource source;
  final Predicate predicate;


  public CompletableOnErrorComplete(CompletableSource completableSource, Predicate errorPredicate) {
    this.source = completableSource;
    this.predicate = errorPredicate;
  }


  @Override
  protected void p(CompletableObserver observer) {
    source.subscribe(new OnErrorCompleteObserver(observer));
  }


  /**
   * An observer class for {@link CompletableOnErrorComplete}.
   */
  final class OnErrorCompleteObserver implements CompletableObserver {
    private final CompletableObserver downstream;


    OnErrorCompleteObserver(CompletableObserver observer) {
      this.downstream = observer;
    }


    @Override
    public void onComplete() {
      downstream.onComplete();
    }


    @Override
    public void onError(Throwable throwable) {
      boolean b;
      try {
        // If the predicate itself throws, the downstream gets a CompositeException holding the
        // original error followed by the predicate's error, and neither branch below runs.
        b = predicate.test(throwable);
      } catch (Throwable ex) {
        Exceptions.b(ex);
        downstream.onError(new CompositeException(throwable, ex));
        return;
      }
      // For example, a predicate that accepts only IOException completes the downstream on an
      // IOException and passes an IllegalStateException on as an error.
      if (b) {
        downstream.onComplete();
      } else {
        downstream.onError(throwable);
      }
    }


    @Override
    public void onSubscribe(Disposable disposable) {
      downstream.onSubscribe(disposable);
    }
  }
}
