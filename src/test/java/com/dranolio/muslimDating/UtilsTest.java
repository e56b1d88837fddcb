/*
 * Checks the Utils helpers: age from a birth-date string, the card and message comparators,
 * day-based header ids and GPS distances. Expected ages come from Period.between on today's date,
 * and messages are built from JSON with Gson. The time-zone test changes the JVM-wide default zone
 * and restores it in a finally block.
 */
package com.dranolio.muslimDating;

import com.dranolio.muslimDating.Utils.CalcularEdad;
import com.dranolio.muslimDating.Utils.Cartas;
import com.dranolio.muslimDating.Utils.CustomComparator;
import com.dranolio.muslimDating.Utils.CustomComparatorMensajes;
import com.dranolio.muslimDating.Utils.GPS;
import com.dranolio.muslimDating.Utils.Mensajes;
import com.dranolio.muslimDating.Utils.UtilsTime;
import com.google.gson.Gson;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class UtilsTest {

    /**
     * Builds month-day-year without zero padding, e.g. 5 March 1996 becomes "3-5-1996".
     */
    private static int edad(LocalDate nacimiento) {
        return new CalcularEdad(nacimiento.getMonthValue() + "-" + nacimiento.getDayOfMonth() + "-" + nacimiento.getYear())
                .getAge();
    }

    private static Mensajes mensaje(String json) {
        return new Gson().fromJson(json, Mensajes.class);
    }

    /** Job 11: the age from "month-day-year" for a birthday passed, today and to come this year; malformed input throws. */
    @Test
    public void calcularEdad() {
        LocalDate hoy = LocalDate.now();
        // Six cases: 28 and 56 years back with the birthday yesterday, today or tomorrow; a
        // birthday tomorrow 28 years ago must give 27.
        for (int años = 28; años <= 56; años += 28) {
            for (int dias = -1; dias <= 1; dias++) {
                LocalDate nacimiento = hoy.minusYears(años).plusDays(dias);
                assertEquals(nacimiento.toString(), Period.between(nacimiento, hoy).getYears(), edad(nacimiento));
            }
        }
        // A string with no year part must throw ArrayIndexOutOfBoundsException, and a month name
        // must throw NumberFormatException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new CalcularEdad("03-14"));
        assertThrows(NumberFormatException.class, () -> new CalcularEdad("mar-14-1996"));
    }

    /** Job 11: cards sort by lMTM as text. */
    @Test
    public void customComparatorOrdenaComoTexto() {
        List<Cartas> cartas = new ArrayList<>();
        // As text "10" < "2" < "9", since '1' < '2' < '9'; numerically the order would be 2 9 10.
        for (String t : new String[]{"9", "10", "2"}) {
            Cartas c = new Cartas();
            c.setlMTM(t);
            cartas.add(c);
        }
        cartas.sort(new CustomComparator());
        assertEquals("10 2 9", cartas.get(0).getlMTM() + " " + cartas.get(1).getlMTM() + " " + cartas.get(2).getlMTM());
    }

    /** Job 11: messages compare by tm when both have it, one without tm comes first, else by da then ti. */
    @Test
    public void customComparatorMensajes() {
        CustomComparatorMensajes c = new CustomComparatorMensajes();
        // conTm1 has the smaller tm but the later da, so the first two asserts show that tm wins
        // over da.
        Mensajes conTm1 = mensaje("{tm:'1',da:'2024-01-02',ti:'09:00'}"), conTm2 = mensaje("{tm:'2',da:'2024-01-01',ti:'08:00'}");
        Mensajes dia1 = mensaje("{da:'2024-01-01',ti:'10:00'}"), dia1Antes = mensaje("{da:'2024-01-01',ti:'09:00'}");
        Mensajes dia2 = mensaje("{da:'2024-01-02',ti:'08:00'}");
        assertTrue(c.compare(conTm1, conTm2) < 0);
        assertTrue(c.compare(conTm2, conTm1) > 0);
        assertTrue(c.compare(conTm1, dia1) > 0);
        assertTrue(c.compare(dia1, conTm1) < 0);
        assertTrue(c.compare(dia1, dia2) < 0);
        assertTrue(c.compare(dia2, dia1) > 0);
        assertTrue(c.compare(dia1, dia1Antes) > 0);
        assertTrue(c.compare(dia1Antes, dia1) < 0);
    }

    /** Job 11: one header id per local calendar day, a new one after local midnight. */
    @Test
    public void diasEnLaZonaLocal() {
        TimeZone antes = TimeZone.getDefault();
        try {
            // At GMT+13, 00:30 local on 31 January is 11:30 on 30 January in UTC, so an id taken
            // in UTC would read 20240130.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+13:00"));
            Calendar cal = Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds that the five-argument set would
            // otherwise keep from the current time.
            cal.clear();
            cal.set(2024, Calendar.JANUARY, 31, 0, 30);
            long temprano = cal.getTimeInMillis();
            cal.set(2024, Calendar.JANUARY, 31, 23, 59, 59);
            long tarde = cal.getTimeInMillis();
            assertEquals(20240131L, UtilsTime.getDateAsHeaderId(temprano));
            assertEquals(20240131L, UtilsTime.getDateAsHeaderId(tarde));
            // One second past 23:59:59 is local midnight on 1 February.
            assertEquals(20240201L, UtilsTime.getDateAsHeaderId(tarde + 1000));
        } finally {
            TimeZone.setDefault(antes);
        }
    }

    /** Job 11: distances in miles between two points, zero for the same point. */
    @Test
    public void distanciasGps() {
        GPS gps = new GPS(null);
        // The points lie about 53 miles apart on a great circle.
        assertEquals(53, gps.calculateDistance(33.5731, -7.5898, 34.0209, -6.8416));
        assertEquals(0, gps.calculateDistance(33.5731, -7.5898, 33.5731, -7.5898));
    }
}
