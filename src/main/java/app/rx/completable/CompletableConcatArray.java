/*
 * Runs the sources one at a time: p gives the downstream the SequentialDisposable and calls
 * drainNext, which subscribes the shared ConcatInnerObserver to the next source. Each onComplete
 * calls drainNext again, while onError forwards the error downstream without calling drainNext.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;
import disposables.Disposable;
import internal.SequentialDisposable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subscribes to each CompletableSource of an array in turn, completing once all of them
 * have completed.
 */
public final class CompletableConcatArray extends Completable {
  final CompletableSource[] sources;


  public CompletableConcatArray(CompletableSource[] constructor) {
    sources = constructor;
  }


  @Override
  public void p(CompletableObserver downstream) {
    ConcatInnerObserver inner = new ConcatInnerObserver(downstream, sources);
    // The downstream receives the disposable before any source is subscribed, so disposing it
    // makes drainNext stop at its isDisposed checks.
    downstream.onSubscribe(inner.sequentialDisposable);
    inner.drainNext();
  }


  static final class ConcatInnerObserver extends AtomicInteger implements CompletableObserver {
    final CompletableObserver downstream;
    final CompletableSource[] sources;
    final SequentialDisposable sequentialDisposable;
    int index;


    ConcatInnerObserver(CompletableObserver actual, CompletableSource[] sources) {
      downstream = actual;
      this.sources = sources;
      this.sequentialDisposable = new SequentialDisposable();
    }


    @Override
    public void onComplete() {
      drainNext();
    }


    @Override
    public void onError(Throwable throwable) {
      downstream.onError(throwable);
    }


    @Override
    public void onSubscribe(Disposable disposable) {
      sequentialDisposable.a(disposable);
    }


    void drainNext() {
      if (sequentialDisposable.isDisposed()) {
        return;
      }
      // The AtomicInteger counts pending drains: only the call that moves it from 0 runs the loop,
      // and a source completing synchronously inside subscribe only increments it, so the loop
      // runs again instead of recursing.
      if (getAndIncrement() == 0) {
        CompletableSource[] sources = this.sources;
        do {
          if (sequentialDisposable.isDisposed()) {
            return;
          }

          int i = index;
          index = i + 1;
          // With two sources the third pass sees i == 2 and completes the downstream; an empty
          // array completes it on the first pass.
          if (i == sources.length) {
            downstream.onComplete();
            return;
          }

          sources[i].subscribe(this);
        } while (decrementAndGet() != 0);
      }
    }
  }
}
