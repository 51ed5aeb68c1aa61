/*
 * p wraps each observer in a LifecycleObserver, which calls onSubscribe before passing itself
 * downstream as the disposable, onError or onComplete and then onTerminate before the matching
 * downstream signal, onAfterTerminate after it, and onDispose before disposing upstream.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;
import disposables.Disposable;
import exceptions.CompositeException;
import exceptions.Exceptions;
import functions.Action;
import functions.Consumer;
import internal.DisposableHelper;
import internal.EmptyDisposable;
import plugins.RxJavaPlugins;

/**
 * Calls the given callbacks on the subscribe, error, complete, terminate and dispose events
 * of the source.
 */
public final class CompletableDoOnLifecycle extends Completable {
  final CompletableSource source;
  final Action onTerminate, onAfterTerminate, onComplete, onDispose;
  final Consumer onSubscribe;
  final Consumer onError;


  public CompletableDoOnLifecycle(CompletableSource source, Consumer onSubscribe,
      Consumer onError, Action onComplete, Action onTerminate, Action onAfterTerminate, Action onDispose) {
    this.source = source;
    this.onSubscribe = onSubscribe;
    this.onError = onError;
    this.onComplete = onComplete;
    this.onTerminate = onTerminate;
    this.onAfterTerminate = onAfterTerminate;
    this.onDispose = onDispose;
  }


  @Override
  protected void p(CompletableObserver observer) {
    source.subscribe(new LifecycleObserver(observer));
  }


  /**
   * A lifecycle observer to help track an upstream and downstream observers.
   */
  final class LifecycleObserver implements CompletableObserver, Disposable {
    final CompletableObserver downstream;
    Disposable upstream;


    LifecycleObserver(CompletableObserver observer) {
      this.downstream = observer;
    }


    @Override
    public void dispose() {
      try {
        // A throwing onDispose callback is caught, so the upstream below is still disposed.
        onDispose.run();
      } catch (Throwable ex) {
        Exceptions.b(ex);
        RxJavaPlugins.q(ex);
      }
      upstream.dispose();
    }


    @Override
    public boolean isDisposed() {
      return upstream.isDisposed();
    }


    @Override
    public void onSubscribe(Disposable d) {
      try {
        // If the onSubscribe callback throws, the given disposable is disposed, upstream becomes
        // DISPOSED and the downstream gets the error through EmptyDisposable.error instead of a
        // normal onSubscribe.
        onSubscribe.accept(d);
      } catch (Throwable e) {
        Exceptions.b(e);
        d.dispose();
        upstream = DisposableHelper.DISPOSED;
        EmptyDisposable.error(e, downstream);
        return;
      }
      if (DisposableHelper.validate(upstream, d)) {
        upstream = d;
        downstream.onSubscribe(this);
      }
    }


    @Override
    public void onError(Throwable e) {
      // In this class upstream is set to DISPOSED only when the onSubscribe callback failed and
      // the downstream already got that error, so a later error is not forwarded downstream.
      if (upstream == DisposableHelper.DISPOSED) {
        RxJavaPlugins.q(e);
        return;
      }
      // If onError or onTerminate throws, the downstream gets a CompositeException of the original
      // error and the callback's error; onAfterTerminate runs either way.
      try {
        onError.accept(e);
        onTerminate.run();
      } catch (Throwable ex) {
        Exceptions.b(ex);
        e = new CompositeException(e, ex);
      }
      downstream.onError(e);
      runFinally();
    }


    @Override
    public void onComplete() {
      if (upstream == DisposableHelper.DISPOSED) {
        return;
      }
      // A throwing onComplete or onTerminate turns completion into that error, and the return then
      // skips onAfterTerminate.
      try {
        onComplete.run();
        onTerminate.run();
      } catch (Throwable ex) {
        Exceptions.b(ex);
        downstream.onError(ex);
        return;
      }
      downstream.onComplete();
      runFinally();
    }


    void runFinally() {
      try {
        onAfterTerminate.run();
      } catch (Throwable ex) {
        Exceptions.b(ex);
        RxJavaPlugins.q(ex);
      }
    }
  }
}
