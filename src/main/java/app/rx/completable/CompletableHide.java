/*
 * Passes each subscriber straight to the wrapped source with no observer in between, so the
 * source's signals and disposable reach it unchanged.
 */
package app.rx.completable;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;

/**
 * Wraps another CompletableSource and subscribes observers directly to it.
 */
public final class CompletableHide extends Completable {
  final CompletableSource source;


  public CompletableHide(CompletableSource constructor) {
    this.source = constructor;
  }


  @Override
  protected void p(CompletableObserver observer) {
    source.subscribe(observer);
  }
}
