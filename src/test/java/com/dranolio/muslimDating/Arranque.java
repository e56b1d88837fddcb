/*
 * Starts the local backend, points the app at it and opens MainActivity signed out, which starts
 * Login. It then fills in the credentials, taps login and builds MainActivity again from the
 * intent that Login started. Once the swipe deck has loaded, it prints each card and stops the
 * server.
 */
package com.dranolio.muslimDating;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;

import com.dranolio.muslimDating.Login.Login;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.Utils.Cartas;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the backend stand-in with its sample data, MainActivity signed out, the
 * Login screen as karim@example.com, then the cards of the swipe deck. Run with -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        BackendServer servidor = BackendServer.start(0);
        // Set before any activity is built, so that whatever reads backend.url during startup gets
        // this server's address.
        System.setProperty("backend.url", servidor.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        System.out.println("Signed out, MainActivity opens " + intent.getComponent().getShortClassName());
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("karim@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secreto");
        login.loginBtn(null);
        // Runs the callbacks that the login posted on the main looper, so that the activity Login
        // starts is recorded before it is read on the next line.
        ShadowLooper.idleMainLooper();
        intent = shadowOf(login).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Adapter deck = ((SwipeFlingAdapterView) main.findViewById(R.id.frame)).getAdapter();
        // Cards load asynchronously. The loop polls up to 100 times, 50 ms apart (about 5 s), and
        // stops as soon as two cards are present. If fewer arrive, it simply ends and the next
        // loop prints whatever is there.
        for (int i = 0; i < 100 && deck.getCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Signed in as karim; the swipe deck shows:");
        for (int i = 0; i < deck.getCount(); i++) {
            Cartas c = (Cartas) deck.getItem(i);
            System.out.println("  " + c.getName() + ", " + c.getAge() + ", " + c.getVille() + ", " + c.getPaysCode());
        }
        // Stopped last, after the deck has been read, because the cards came from this server.
        servidor.stop();
    }
}
