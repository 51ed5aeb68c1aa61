/*
 * Exercises small library pieces under Robolectric: a chain of completables whose lifecycle and
 * terminal events are logged, scheduler hooks that wrap a failing initializer, buffered file sinks
 * and sources plus a snapshot builder, a serial executor over a thread pool, and an
 * expandable-view helper restoring state inside a CoordinatorLayout. The tests are independent.
 * The completable test and its subscribe helper share the log list. JUnit makes a new instance for
 * each test, so only the second half of that test needs to clear the list itself. The temporary
 * folder rule gives the I/O test a fresh file and removes it afterwards.
 */
package com.ixtera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.callback2.Completable;
import app.callback2.CompletableObserver;
import app.callback2.CompletableSource;
import app.callback2.Scheduler;
import app.concurrent.ExecutorFactory;
import app.expandable.Expandable;
import app.expandable.ExpandableViewHelper;
import app.io.BufferedSink;
import app.io.BufferedSource;
import app.io.IoFactory;
import app.io.builder.SnapshotBuilder;
import app.rx.completable.CompletableConcatArray;
import app.rx.completable.CompletableDoOnLifecycle;
import app.rx.completable.CompletableEmpty;
import app.rx.completable.CompletableFromCallable;
import app.rx.completable.CompletableFromRunnable;
import app.rx.completable.CompletableHide;
import app.rx.completable.CompletableOnErrorComplete;
import app.rx.completable.CompletableResumeNext;
import disposables.Disposable;
import scheduler.hooks.SchedulerHooks;
import sink.BufferSink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library parts (completables, scheduler hooks, I/O streams, serial executor, expandable
 * helper), each doing its job.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Gives each test a new directory and deletes it afterwards, so the file written by the I/O
     * test never carries over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gathers every side effect and observer event as a string so the tests can assert their exact
     * order; both the steps and subscribe append to it.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void completablesRunInOrderAndCompleteOrResumeOnError() {
        // The concatenation runs the steps in array order and moves on only after the previous one
        // completes. The error-handling wrappers must therefore turn their failures into
        // completion, or the last step would never be reached.
        CompletableSource[] steps = {
                new CompletableFromRunnable(() -> log.add("first")),
                // An error that the predicate accepts becomes completion.
                new CompletableOnErrorComplete(new CompletableFromCallable(() -> {
                    throw new IOException("link lost");
                }), e -> e instanceof IOException),
                // A failed step resumes with the fallback that the function gives.
                new CompletableResumeNext(new CompletableFromRunnable(() -> {
                    throw new IllegalStateException("busy");
                }), e -> new CompletableFromRunnable(() -> log.add("resumed after " + ((Throwable) e).getMessage()))),
                new CompletableHide(CompletableEmpty.INSTANCE),
                new CompletableFromRunnable(() -> log.add("last"))};
        // The lifecycle wrapper takes callbacks for subscribe, error, complete, terminate,
        // after-terminate and dispose, in that order. The expected log has subscribe before any
        // step runs, complete and terminate before the observer's onComplete, and after-terminate
        // last.
        subscribe(new CompletableDoOnLifecycle(new CompletableConcatArray(steps), d -> log.add("subscribed"),
                e -> log.add("error callback"), () -> log.add("completed"), () -> log.add("terminated"),
                () -> log.add("after"), () -> log.add("disposed")));
        // The expected list has neither the error nor the dispose entry, so this fails if a
        // recovered failure reaches the wrapper or if completion fires dispose; the hidden empty
        // step adds nothing.
        assertEquals(List.of("subscribed", "first", "resumed after busy", "last", "completed", "terminated",
                "onComplete", "after"), log);

        // An error that the predicate refuses goes on and stops the chain.
        log.clear();
        // With no lifecycle wrapper, only observer events are logged. The single entry therefore
        // shows that the IOException reached onError with its message intact and that the second
        // step never ran.
        subscribe(new CompletableConcatArray(new CompletableSource[] {
                new CompletableOnErrorComplete(new CompletableFromCallable(() -> {
                    throw new IOException("link lost");
                }), e -> false),
                new CompletableFromRunnable(() -> log.add("not reached"))}));
        assertEquals(List.of("onError link lost"), log);
    }

    /**
     * Attaches an observer that drops the disposable and records each terminal event, with the
     * error's message, into the shared log.
     */
    private void subscribe(Completable completable) {
        completable.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                log.add("onComplete");
            }

            @Override
            public void onError(Throwable e) {
                log.add("onError " + e.getMessage());
            }
        });
    }

    @Test
    public void schedulerHooksCallTheCallableAndPassItsFailureOn() {
        // An anonymous Scheduler with no overrides is enough, because only its identity is
        // checked.
        Scheduler scheduler = new Scheduler() {
        };
        // A callable that returns normally has its result passed straight through as the very same
        // instance.
        assertSame(scheduler, SchedulerHooks.initSchedulerOrDirect(() -> scheduler));
        // The checked exception is expected to come out wrapped in a RuntimeException whose cause
        // keeps the original message; the return skips the trailing throw.
        try {
            SchedulerHooks.initSchedulerOrDirect(() -> {
                throw new IOException("no thread");
            });
        } catch (RuntimeException e) {
            assertEquals("no thread", e.getCause().getMessage());
            return;
        }
        // Reached only if initSchedulerOrDirect returned normally for the failing callable.
        throw new AssertionError("the callable's failure was swallowed");
    }

    @Test
    public void bytesWrittenThroughABufferedSinkToAFileReadBack() throws IOException {
        File file = folder.newFile("log.bin");
        byte[] frame = new byte[20_000];
        // Only the final byte is non-zero, so reading it back as 7 shows the frame was written and
        // read to its very end.
        frame[19_999] = 7;
        BufferedSink sink = IoFactory.bufferedSink(IoFactory.sink(file));
        // The comma written right after the decimal number ends it, so readDecimalLong stops there
        // and leaves the comma for readByte. The read-back below must follow this exact order and
        // these widths.
        sink.writeUtf8("MSP log\r\n").writeInt(0x244d3c10).writeDecimalLong(-1500).writeByte(',')
                .writeHexadecimalLong(0xbeef).write(frame);
        // Closing pushes the buffered bytes into the file before the appending sink opens it
        // again.
        sink.close();
        // An appending sink keeps what is there.
        BufferedSink more = IoFactory.bufferedSink(IoFactory.appendingSink(file, true));
        // Adds two bytes after everything above; the exhausted check below proves nothing else
        // follows them.
        more.writeShort(-2);
        more.close();

        BufferedSource source = IoFactory.bufferedSource(IoFactory.source(file));
        // The line comes back without its CR LF ending.
        assertEquals("MSP log", source.readUtf8LineStrict());
        assertEquals(0x244d3c10, source.readInt());
        assertEquals(-1500, source.readDecimalLong());
        assertEquals(',', source.readByte());
        // Hex parsing stops at the frame's first byte, which is zero and not a hex digit, so the
        // frame is still whole for the next read.
        assertEquals(0xbeef, source.readHexadecimalUnsignedLong());
        assertEquals(7, source.readByteArray(20_000)[19_999]);
        assertEquals(-2, source.readShort());
        assertTrue(source.exhausted());
        source.close();

        // The builder writes into a BufferSink, and takeSnapshot captures those bytes: here "trim
        // " followed by the decimal 12.
        SnapshotBuilder builder = new SnapshotBuilder() {
            @Override
            public void writeTo(BufferSink sink) {
                sink.writeUtf8("trim ").writeDecimalLong(12);
            }
        };
        assertEquals("trim 12", builder.takeSnapshot().byteString().utf8());
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws InterruptedException {
        // Four pool threads could run tasks in parallel; the serial executor must still hand them
        // over one at a time.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Executor serial = ExecutorFactory.serialExecutor(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        // Counts down once per task, so the test waits for all 50 instead of sleeping.
        CountDownLatch done = new CountDownLatch(50);
        for (int i = 0; i < 50; i++) {
            int task = i;
            serial.execute(() -> {
                // If another task is still inside its body, running goes above one and an overlap
                // is counted; the yield widens the window for such an overlap to show.
                if (running.incrementAndGet() > 1) {
                    overlaps.incrementAndGet();
                }
                Thread.yield();
                order.add(task);
                running.decrementAndGet();
                done.countDown();
            });
        }
        // Waits at most ten seconds; false means some task never ran.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        assertEquals(0, overlaps.get());
        // Tasks must finish in the order they were submitted: task i at position i.
        for (int i = 0; i < 50; i++) {
            assertEquals(i, (int) order.get(i));
        }
    }

    @Test
    public void restoringAnExpandedStateTellsTheDependentViews() {
        Context context = RuntimeEnvironment.getApplication();
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        View panel = new ExpandablePanel(context);
        View dependent = new View(context);
        AtomicInteger changes = new AtomicInteger();
        // Only the dependent view gets a behavior. It depends on the panel alone and counts every
        // change callback it receives.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        params.setBehavior(new CoordinatorLayout.Behavior<View>() {
            @Override
            public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
                return dependency == panel;
            }

            @Override
            public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
                changes.incrementAndGet();
                // False reports that the callback did not change the child's own size or position.
                return false;
            }
        });
        coordinator.addView(panel, new CoordinatorLayout.LayoutParams(10, 10));
        coordinator.addView(dependent, params);
        // Measures once so the coordinator has worked out which children depend on the panel
        // before any state is restored.
        coordinator.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        ExpandableViewHelper helper = new ExpandableViewHelper((Expandable) panel);

        // An empty bundle has no expanded flag, so the dependent view must not be notified.
        helper.restoreState(new Bundle());
        assertEquals(0, changes.get());
        // With "expanded" set to true, restoring must notify the dependent exactly once; the
        // component id hint is passed alongside under its own key.
        Bundle expanded = new Bundle();
        expanded.putBoolean("expanded", true);
        expanded.putInt("expandedComponentIdHint", 5);
        helper.restoreState(expanded);
        assertEquals(1, changes.get());
    }

    /**
     * A bare View that implements Expandable so the helper's constructor can take it.
     */
    static final class ExpandablePanel extends View implements Expandable {
        ExpandablePanel(Context context) {
            super(context);
        }
    }
}
