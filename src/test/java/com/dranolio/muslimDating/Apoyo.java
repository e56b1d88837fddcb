package com.dranolio.muslimDating;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dranolio.muslimDating.Login.Login;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh backend stand-in per test, the stand-ins' process-wide state
 * emptied, sign-in through the app's own Login screen, and waiting for answers from other threads.
 */
public abstract class Apoyo {

    protected BackendServer servidor;

    @org.junit.Before
    public void arrancarServidor() throws Exception {
        // Port 0 lets the system pick a free port for each test.
        servidor = BackendServer.start(0);
        // Set before any screen is built in the test.
        System.setProperty("backend.url", servidor.url());
        // emptied while still signed in: a chat that an earlier test left open hears it
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Runs the listeners that hear the removal before the sign-out takes effect.
        ShadowLooper.idleMainLooper();
        FirebaseAuth.getInstance().signOut();
        ShadowLooper.idleMainLooper();
    }

    @org.junit.After
    public void pararServidor() {
        // Stopped after every test, so no server outlives its test.
        servidor.stop();
    }

    /** Signs in through Login as that email and gives the intent that Login starts. */
    public static Intent entrar(String email) {
        // setup() takes the screen through create, start and resume.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secreto");
        login.loginBtn(null);
        // Lets the sign-in completion run; without a successful sign-in, no intent is started and
        // null is returned.
        ShadowLooper.idleMainLooper();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Changes a user on the backend through update.php, for example "user_id=omar&etat=". */
    public void actualizar(String formulario) throws Exception {
        HttpURLConnection cambio = (HttpURLConnection) new URL(servidor.url() + "/update.php").openConnection();
        cambio.setDoOutput(true);
        // The form body is sent as given, so the caller must encode it.
        cambio.getOutputStream().write(formulario.getBytes());
        // getResponseCode sends the request and waits for the answer.
        org.junit.Assert.assertEquals(200, cambio.getResponseCode());
    }

    /** Opens that screen signed out: it sends the user to Login and pauses without a presence to write. */
    public void sinSesionVaALogin(Class<? extends Activity> pantalla) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(pantalla).setup();
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertEquals(Login.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause();
        // Pausing while signed out must not reach insererdate.php.
        org.junit.Assert.assertTrue(servidor.recorded("insererdate.php").isEmpty());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void esperar(Callable<Boolean> condicion) throws Exception {
        // Deadline ten seconds (10000 ms) from now.
        long fin = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timed out");
            }
            // The sleep gives other threads time to deliver before the looper runs again.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
