/*
 * Runs one São Paulo parking through the app against the test server with the clock set to eight
 * in the morning local time, so that a 10:00 start can be chosen. The test moves both the JVM
 * default zone and the date formats held in Util's public static fields to a fixed GMT offset. The
 * @After hook puts back the zone captured when the instance was built, so later tests see the
 * usual zone. The account starts with 3 CADs. The 2 hour card with a 10:00 start must show 2 CADs
 * on the confirm panel, record a 10:00 to 12:00 parking and leave 1 CAD.
 */
package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.clickItem;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import parkingserver.State;

/** J34: activate parking in São Paulo (rule 3): CADs, a tariff card per vehicle type and a start time. */
public class J34SaoPauloParkingTest extends ServerTest {

    /**
     * Captured when JUnit builds the instance for each test, before the test body changes the
     * default, so restoreZone has the zone to put back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after each test even when it fails, so a shifted zone does not leak into later tests.
     */
    @After
    public void restoreZone() throws IllegalAccessException {
        setZone(zone);
    }

    /** The default zone, and the app's date formats, which read it once, when an earlier test first used them. */
    private static void setZone(TimeZone zone) throws IllegalAccessException {
        TimeZone.setDefault(zone);
        // Only public fields are scanned, and each is read as a static field. A SimpleDateFormat
        // keeps the zone it was built with, so changing the default alone would not reach these
        // formats.
        for (Field field : com.quarorel.biblioteca.Util.class.getFields()) {
            if (field.get(null) instanceof SimpleDateFormat) {
                ((SimpleDateFormat) field.get(null)).setTimeZone(zone);
            }
        }
    }

    @Test
    public void parkingStartingAtTenIsPaidInCads() throws IllegalAccessException {
        // the phone and the server read eight in the morning, when later start times are offered
        int offset = Math.floorMod(8 - LocalDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // The gap to eight o'clock is first taken as 0..23 hours, and values above 14 become
        // negative, which gives offsets from -9 to +14. At 20:00 UTC the gap is 12, so GMT+12:00
        // reads 08:00. At 17:00 UTC floorMod gives 15, which becomes -9, so GMT-09:00 reads 08:00.
        offset = offset > 14 ? offset - 24 : offset;
        // %+03d writes a sign and two digits, so 5 becomes GMT+05:00 and -9 becomes GMT-09:00.
        setZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // The server clock uses the same offset as the phone, so both read the same hour.
        server.setClock(LocalDateTime.now(ZoneOffset.ofHours(offset)));
        State.Account account = account("52998224725", "segredo1");
        account.ura = "9999999972";
        vehicle(account, "ABC1D23", "Onix", 0);
        // Three CADs: the two that the 2 hour card costs, plus the one expected to remain at the
        // end.
        server.getState().wallet(account, "0").cads = 3;
        LandingActivity landing = logIn(account);

        clickItem(landing, R.id.home_lstArea, "Zona Azul");
        clickItem(landing, R.id.home_lstTariffSP, "2 horas");
        clickItem(landing, R.id.home_lstStartTimeSP, "10:00");
        click(landing, R.id.home_btStartParking);
        String panel = visibleTexts(landing.findViewById(R.id.landing_layConfirmParking));
        assertTrue(panel, panel.contains("120 min - 2 CADs") && panel.contains("Início: 10:00"));
        click(landing, R.id.landing_confirm_parking_btConfirm);

        ParkingSuccessActivity success = open(nextStarted(ParkingSuccessActivity.class));
        assertTrue(visibleTexts(success.getWindow().getDecorView()).contains("Zona Azul, São Paulo"));
        State.Parking parking = server.getState().parkings.get(0);
        // The start and end times show that the chosen 10:00 start was used and that the 2 hour
        // card ended the parking at 12:00.
        assertEquals("9999999972/301/ABC1D23/10:00/12:00", parking.cityId + "/" + parking.areaId + "/" + parking.plate
                + "/" + parking.start.toLocalTime() + "/" + parking.end.toLocalTime());
        assertEquals(1, server.getState().wallet(account, "0").cads);
    }
}
