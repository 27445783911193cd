/*
 * Drives IxriZaHttp under Robolectric against a LocalServer on a free port. Each test hands
 * execute an observable generator and a BaseObserver. The test thread then polls while advancing
 * the main looper, until the observer has stored a result. The echo route sends the marker request
 * header back as JSON, which lets the first test show that an interceptor added through config()
 * reaches services built afterwards. The second test requests a path with no route to check how
 * errors are delivered. setUp must init IxriZaHttp with the application before any service is
 * built.
 */
package com.ixriza.sdk.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import localserver.LocalServer;
import okhttp3.Interceptor;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IxriZaHttpTest {

    /**
     * Retrofit interface resolved against the base URL handed to getApiService; its one GET maps
     * to the /echo route registered in setUp.
     */
    interface EchoApi {
        @GET("echo")
        Observable<JsonObject> echo();
    }

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server pick any free port, so requests must use baseUrl() rather than a
        // fixed address.
        server = new LocalServer(0);
        server.route("/echo", request -> {
            JsonObject reply = new JsonObject();
            // Puts the received marker header into the reply body so the client can tell whether
            // the interceptor ran; without the header the property is JSON null, and reading it as
            // a string later fails.
            reply.addProperty("marker", request.headers.get("x-test-marker"));
            return LocalServer.Response.text(200, "application/json", reply.toString());
        });
        // init runs before every test so the singleton works against the current test's
        // application.
        IxriZaHttp.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void executeBuildsOnNetworkThreadDeliversOnMainAndLaterInterceptorApplies() {
        // A service made before the interceptor is added must not keep later services from it.
        IxriZaHttp.getApiService(server.baseUrl(), EchoApi.class);
        // Added to the shared config after a service already exists; on every request it sets
        // X-Test-Marker to "global", replacing any earlier value.
        IxriZaHttp.getInstance().config().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().header("X-Test-Marker", "global").build());
            }
        });

        // AtomicReferences carry values between the pool thread, the main looper and the test
        // thread; null means not yet set, which is what awaitOnMain waits on.
        final AtomicReference<String> generatorThread = new AtomicReference<>();
        final AtomicReference<JsonObject> result = new AtomicReference<>();
        final AtomicReference<Boolean> deliveredOnMain = new AtomicReference<>();
        // execute calls generateObservable later on a pool thread, not here; doOnNext runs on the
        // main looper, which only moves when the test idles it.
        IxriZaHttp.execute(new IAsyncObservableGenerator<JsonObject>() {
            @Override
            public Observable<JsonObject> generateObservable() {
                generatorThread.set(Thread.currentThread().getName());
                return IxriZaHttp.getApiService(server.baseUrl(), EchoApi.class).echo();
            }
        }, new BaseObserver<JsonObject>() {
            @Override
            public void doOnNext(JsonObject jsonObject) {
                deliveredOnMain.set(Looper.myLooper() == Looper.getMainLooper());
                result.set(jsonObject);
            }
        });
        // Built lazily: nothing runs on the caller's thread.
        assertTrue(generatorThread.get() == null || generatorThread.get().startsWith("IxrizaSdkHttpPool-"));

        // Returns once doOnNext has stored the reply; it must idle the main looper for the queued
        // delivery to run at all.
        awaitOnMain(result);
        // The strict thread-name check can only run now, because the generator records its thread
        // before the request goes out.
        assertTrue(generatorThread.get().startsWith("IxrizaSdkHttpPool-"));
        assertTrue(deliveredOnMain.get());
        assertEquals("global", result.get().get("marker").getAsString());
        // The request sign is this md5, in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.md5("abc"));
    }

    @Test
    public void errorReachesDoOnErrorOnlyWithoutDoOnComplete() {
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicReference<Boolean> completed = new AtomicReference<>();
        IxriZaHttp.execute(new IAsyncObservableGenerator<JsonObject>() {
            @Override
            public Observable<JsonObject> generateObservable() {
                // Prefixing an extra path segment puts echo under a path the server has no route
                // for, so the call ends in a 404 HttpException from Retrofit.
                return IxriZaHttp.getApiService(server.baseUrl() + "missing/", EchoApi.class).echo();
            }
        }, new BaseObserver<JsonObject>() {
            @Override
            public void doOnNext(JsonObject jsonObject) {
            }

            @Override
            public void doOnError(Throwable e) {
                error.set(e);
            }

            @Override
            public void doOnComplete() {
                completed.set(true);
            }
        });

        // Waits only for doOnError; whether completion follows is checked after one more drain of
        // the main looper.
        awaitOnMain(error);
        assertTrue(error.get() instanceof HttpException);
        assertEquals(404, ((HttpException) error.get()).code());
        // Runs whatever is still queued on the main looper, so a doOnComplete posted after the
        // error would have set the flag before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(completed.get());
    }

    /**
     * Polls for up to 15 s of wall time. Each round advances the main looper by 100 ms and sleeps
     * 20 ms so the network thread can progress, then fails if ref is still null.
     */
    private static void awaitOnMain(AtomicReference<?> ref) {
        long deadline = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            // Moves the clock on too, so that a retry's SystemClock.sleep on the network thread ends.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns at once, leaving the caller's own
                // assertions to see whatever ref holds.
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertNotNull("no result within 15 s", ref.get());
        assertFalse(Thread.currentThread().isInterrupted());
    }
}
