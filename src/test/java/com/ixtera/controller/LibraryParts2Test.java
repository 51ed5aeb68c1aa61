/*
 * Exercises library classes directly: the coroutine dispatchers' worker threads and the default
 * dispatcher's limit, the Maps and measurement binder stubs, and Glide's image type detection. The
 * binder tests need no remote process. The call helper and anonymous Binder subclasses write and
 * read the parcels in place, so each transact runs on the test thread and its effect can be
 * asserted as soon as it returns.
 */
package com.ixtera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.MeasurementServiceStub;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.l4_2;
import com.google.android.gms.measurement.internal.u4_2;
import com.google.android.gms.measurement.internal.v_2;

import coroutine.CoroutineContextType;

import dispatch.core.DefaultDispatcher;
import dispatch.core.IoDispatcher;

import maps.delegate.GoogleMapDelegate;
import maps.delegate.OnMapClickListenerStub;
import maps.delegate.OnMapReadyCallbackStub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryParts2Test {
    /**
     * Prefix of the Maps interface descriptors; the tokens written on one side and enforced on the
     * other must match exactly.
     */
    private static final String MAPS = "com.google.android.gms.maps.internal.";

    @Test
    public void tasksDispatchedOnDefaultAndIoRunOnTheSchedulersThreads() throws Exception {
        // Both dispatchers must run the block on a worker whose name starts with
        // DefaultDispatcher-worker-, so the name prefix is the same for both.
        for (CoroutineContextType dispatcher : new CoroutineContextType[] {DefaultDispatcher.instance, IoDispatcher.instance}) {
            CompletableFuture<Thread> ranOn = new CompletableFuture<>();
            dispatcher.dispatch(dispatcher, () -> ranOn.complete(Thread.currentThread()));
            // The block completes the future with the thread it ran on; five seconds bound the
            // wait.
            Thread worker = ranOn.get(5, TimeUnit.SECONDS);
            assertNotSame(Thread.currentThread(), worker);
            assertTrue(worker.getName(), worker.getName().startsWith("DefaultDispatcher-worker-"));
        }
    }

    @Test
    public void defaultRunsAtMostOneBlockAProcessorAfterAnIoBurst() throws Exception {
        // At least 2, even on one processor; with 4 processors, 12 IO blocks run first, then 8
        // default blocks of which at most 4 may run at once.
        int core = Math.max(2, Runtime.getRuntime().availableProcessors());
        CountDownLatch io = new CountDownLatch(3 * core);
        for (int i = 0; i < 3 * core; i++) {
            // Each IO block waits for all of them, so each gets a thread of its own.
            IoDispatcher.instance.dispatch(IoDispatcher.instance, () -> { io.countDown(); hold(io); });
        }
        // All 3 * core blocks counted down, so that many worker threads ran at once before the
        // default blocks are sent.
        assertTrue(io.await(5, TimeUnit.SECONDS));

        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(core + 4);
        for (int i = 0; i < core + 4; i++) {
            DefaultDispatcher.instance.dispatch(DefaultDispatcher.instance, () -> {
                // most keeps the highest number of blocks seen running together.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                hold(release);
                running.decrementAndGet();
                done.countDown();
            });
        }
        // Polls up to five seconds until core blocks are running; the 200 ms after that give any
        // extra block time to start if the limit did not hold.
        for (int waited = 0; running.get() < core && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Releasing lets every block finish, the four that waited included.
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Even after the IO burst, Default ran exactly core blocks at once.
        assertEquals(core, most.get());
    }

    @Test
    public void mapClickAndCameraUpdateCrossTheBinders() throws Exception {
        LatLng[] clicked = new LatLng[1];
        IBinder[] cameraUpdate = new IBinder[1];
        // The map's side: a click as soon as a click listener is set, and the update moveCamera sends.
        Binder map = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every call must carry the delegate's descriptor, and enforceInterface throws
                // otherwise; both codes handled here take a binder as their first argument.
                data.enforceInterface(MAPS + "IGoogleMapDelegate");
                IBinder argument = data.readStrongBinder();
                // Code 28 is the one setOnMapClickListener sends here, and the fake answers at
                // once by calling the listener with code 1 and a fixed position.
                if (code == 28) {
                    call(argument, 1, MAPS + "IOnMapClickListener", new LatLng(45.5, 9.25));
                } else if (code == 4) {
                    // Code 4 carries the binder that moveCamera sends, kept for the identity check
                    // below.
                    cameraUpdate[0] = argument;
                }
                // An empty exception header lets the caller's readException pass.
                reply.writeNoException();
                return true;
            }
        };
        GoogleMapDelegate[] ready = new GoogleMapDelegate[1];
        Parcel data = Parcel.obtain();
        // The map binder goes to the ready callback behind its interface token; transaction code 1
        // hands onMapReady a delegate around it.
        data.writeInterfaceToken(MAPS + "IOnMapReadyCallback");
        data.writeStrongBinder(map);
        new OnMapReadyCallbackStub() {
            @Override
            public void onMapReady(GoogleMapDelegate googleMap) {
                ready[0] = googleMap;
            }
        }.transact(1, data, Parcel.obtain(), 0);

        // Everything runs on one thread, so the click arrives before this call returns.
        ready[0].setOnMapClickListener(new OnMapClickListenerStub() {
            @Override
            public void onMapClick(LatLng latLng) {
                clicked[0] = latLng;
            }
        });
        // A delta of 0: the coordinates must cross the parcel unchanged.
        assertEquals(45.5, clicked[0].latitude, 0);
        assertEquals(9.25, clicked[0].longitude, 0);

        // A bare Binder wrapped as IObjectWrapper; the map side must receive that very binder,
        // which assertSame checks.
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(new Binder());
        ready[0].moveCamera(update);
        assertSame(update.asBinder(), cameraUpdate[0]);
    }

    @Test
    public void measurementEventReachesTheServiceWithItsArguments() {
        EventLog service = new EventLog();
        Bundle params = new Bundle();
        params.putString("screen", "flight");
        // Code 1 with the service descriptor; the two Parcelables are written behind presence
        // flags, and EventLog's logEvent receives them.
        call(service, 1, "com.google.android.gms.measurement.internal.IMeasurementService",
                new v_2("take_off", params, "app", 1234L), new u4_2("com.ixtera.controller"));

        assertEquals("take_off", service.event.name);
        assertEquals("flight", service.event.params.getString("screen"));
        assertEquals(1234L, service.event.timeMillis);
        assertEquals("com.ixtera.controller", service.app.packageName);
    }

    @Test
    public void jpegHeaderIsRecognised() throws Exception {
        // Starts with the JPEG start-of-image marker FF D8 followed by an APP0 segment holding the
        // JFIF identifier.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0};
        // Without mark support, so a_2 reads it through Glide's pooled buffered stream.
        InputStream stream = new SequenceInputStream(new ByteArrayInputStream(jpeg), InputStream.nullInputStream());
        assertEquals(ImageHeaderParser.ImageType.JPEG,
                a_2.f(List.of(new DefaultImageHeaderParser()), stream, new LruArrayPool()));
    }

    private static void hold(CountDownLatch latch) {
        try {
            // Waits at most five seconds; an interrupt becomes a test failure.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends code to binder with its interface token and the Parcelable arguments, each behind its
     * presence flag, and checks the reply's header.
     */
    private static void call(IBinder binder, int code, String descriptor, Parcelable... arguments) {
        // Both parcels are recycled in finally, even when an assertion fails.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (Parcelable argument : arguments) {
                // Presence flag 1 goes before each Parcelable, ahead of its fields.
                data.writeInt(1);
                argument.writeToParcel(data, 0);
            }
            // A false return from transact fails the test.
            assertTrue(binder.transact(code, data, reply, 0));
            // Rethrows an exception that the far side wrote into the reply.
            reply.readException();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** Keeps the event logged; the service's other calls do nothing. */
    private static final class EventLog extends MeasurementServiceStub {
        /**
         * The last logEvent arguments, null until the first call arrives.
         */
        v_2 event;
        u4_2 app;

        /**
         * Only logEvent records anything.
         */
        @Override public void logEvent(v_2 event, u4_2 app) { this.event = event; this.app = app; }
        @Override public void endSession(u4_2 a) { }
        @Override public void fetchConfig(u4_2 a) { }
        @Override public String getAppInstanceId(u4_2 a) { return null; }
        @Override public List getConditionalUserProperties(String s, String s2, String s3) { return null; }
        @Override public List getConditionalUserPropertiesFor(String s, String s2, u4_2 a) { return null; }
        @Override public byte[] getEventBytes(v_2 e, String s) { return null; }
        @Override public List getUserProperties(u4_2 a, boolean b) { return null; }
        @Override public List getUserPropertiesByOrigin(String s, String s2, boolean b, u4_2 a) { return null; }
        @Override public List getUserPropertiesFiltered(String s, String s2, String s3, boolean b) { return null; }
        @Override public void logEventWithDestination(v_2 e, String s, String s2) { }
        @Override public void logTimedEvent(long t, String s, String s2, String s3) { }
        @Override public void registerApp(u4_2 a) { }
        @Override public void removeConditionalUserProperty(d_2 p, u4_2 a) { }
        @Override public void resetAnalyticsData(u4_2 a) { }
        @Override public void setConditionalUserProperty(d_2 p) { }
        @Override public void setConsentDefaults(Bundle b, u4_2 a) { }
        @Override public void setUserProperty(l4_2 p, u4_2 a) { }
    }
}
