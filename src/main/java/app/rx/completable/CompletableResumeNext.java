/*
 * Subscribes the downstream to a source and, on its error, to a fallback that nextFunction returns
 * for that error. The source's and the fallback's disposables both go to the SequentialDisposable
 * the downstream received first. Completion of either, and errors of the fallback, go straight
 * downstream.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;
import disposables.Disposable;
import exceptions.CompositeException;
import exceptions.Exceptions;
import functions.Function;
import internal.SequentialDisposable;

/**
 * A Completable which, when the source CompletableSource fails, calls a function to
 * get a fallback CompletableSource and resumes with its onComplete/onError events.
 */
public final class CompletableResumeNext extends Completable {
  final CompletableSource source;
  final Function nextFunction;


  public CompletableResumeNext(CompletableSource next, Function nextFunction) {
    this.source = next;
    this.nextFunction = nextFunction;
  }


  @Override
  protected void p(CompletableObserver downstream) {
    SequentialDisposable sequentialDisposable = new SequentialDisposable();
    downstream.onSubscribe(sequentialDisposable);
    source.subscribe(new ResumeNextObserver(downstream, sequentialDisposable));
  }


  final class ResumeNextObserver implements CompletableObserver {
    final SequentialDisposable sequentialDisposable;
    final CompletableObserver downstream;


    ResumeNextObserver(CompletableObserver observer, SequentialDisposable sequentialDisposable) {
      this.downstream = observer;
      this.sequentialDisposable = sequentialDisposable;
    }


    @Override
    public void onComplete() {
      downstream.onComplete();
    }


    @Override
    public void onError(Throwable e) {
      CompletableSource consumable;
      try {
        // The function's result is cast inside the try, so a ClassCastException is handled like
        // any other failure of the function.
        consumable = (CompletableSource) nextFunction.apply(e);
      } catch (Throwable ex) {
        Exceptions.b(ex);
        // The function's failure comes first in the CompositeException and the original error
        // second, the reverse of the order used in CompletableOnErrorComplete.
        downstream.onError(new CompositeException(ex, e));
        return;
      }
      // A null fallback is reported as a NullPointerException whose cause is the original error,
      // so getCause() still reaches that error.
      if (consumable == null) {
        NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
        npe.initCause(e);
        downstream.onError(npe);
        return;
      }
      // The fallback gets its own inner observer, so its error is forwarded as is and does not
      // call nextFunction again.
      consumable.subscribe(new ResumeNextInnerObserver());
    }


    @Override
    public void onSubscribe(Disposable disposable) {
      sequentialDisposable.b(disposable);
    }


    final class ResumeNextInnerObserver implements CompletableObserver {
      @Override
      public void onComplete() {
        downstream.onComplete();
      }


      @Override
      public void onError(Throwable throwable) {
        downstream.onError(throwable);
      }


      @Override
      public void onSubscribe(Disposable disposable) {
        sequentialDisposable.b(disposable);
      }
    }
  }
}
