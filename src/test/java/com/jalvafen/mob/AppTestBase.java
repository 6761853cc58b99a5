package com.jalvafen.mob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import application.PlayFulBetApplication;
import model.MailProvider;
import model.Session;
import model.User;
import webservices.WebService;
import server.BackendServer;

/**
 * Shared set-up of the tests: one stand-in server for the run, reseeded before each test, with the app pointed at
 * it; and a wait that lets the main looper and the network threads run.
 */
public abstract class AppTestBase {

    protected static BackendServer server;

    static {
        // The host is Android: Retrofit then hands its callbacks to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("api.url", server.url());
    }

    @Before
    public void reseed() throws IOException {
        server.reset();
    }

    protected static Context context() {
        return PlayFulBetApplication.getContext();
    }

    /** Signs in the seeded user demo@example.com (id 1) as the email sign-in stores it, without its screens. */
    protected static User signIn() throws IOException {
        return signIn("demo@example.com", "demo1234");
    }

    /** Signs in a seeded user as the email sign-in stores it, without its screens. */
    protected static User signIn(String email, String password) throws IOException {
        Session session = WebService.getInstance().createLoginUserNew(email, password).execute().body();
        User user = new User();
        user.setUserLogued(true);
        user.setSession(session);
        user.setProvider(new MailProvider(email, password));
        user.saveUser(context());
        PlayFulBetApplication.setCurrentUser(user, email);
        return user;
    }

    /** Runs the steps with the stand-in server stopped, as with no network, then starts it again on its port. */
    protected static void offline(Runnable steps) throws IOException {
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            steps.run();
        } finally {
            server = BackendServer.start(port);
        }
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
