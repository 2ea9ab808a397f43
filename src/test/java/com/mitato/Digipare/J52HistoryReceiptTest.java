package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static com.mitato.Digipare.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.mitato.Digipare.fragment.HistoryDetailsActivity;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import parkingserver.State;

/** J52: see a parking's receipt from the history and share it as a picture. */
public class J52HistoryReceiptTest extends ServerTest {

    @Test
    public void receiptIsShownAndShared() {
        State.Account account = account("52998224725", "segredo1");
        LocalDateTime start = server.getState().now().minusDays(1).withHour(9).withMinute(30).withSecond(0);
        server.addParking(account.document, "9999999903", "ABC1234", "P", start, 120, 6.0);
        // The end follows from the 120 minutes: 09:30 plus two hours is 11:30 on the same day.
        String day = start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        LandingActivity landing = logIn(account);
        openFirstHistoryEntry(landing);
        HistoryDetailsActivity receipt = open(nextStarted(HistoryDetailsActivity.class));
        // The authorization is read back from the server's first parking, which is the only one
        // added.
        assertEquals("Detalhes\nABC 1234\nOrigem\nAplicativo\nAutorização\n" + server.getState().parkings.get(0).authorization
                        + "\nCidade\nIndaiatuba\nInício\n" + day + " 09:30\nTérmino\n" + day + " 11:30\nPerfil\nPessoal\nValor\nR$\n6,00"
                        + "\nPago com Saldo\nCartão CNPJ",
                visibleTexts(receipt.getWindow().getDecorView()));
        // The background must be the drawable named after the parking's city code.
        assertEquals(R.drawable.map9999999903,
                shadowOf(receipt.findViewById(R.id.fragment_history_layImage).getBackground()).getCreatedFromResId());

        click(receipt, R.id.history_details_btCartaoCNPJ);
        nextStarted(ViewImageActivity.class);

        click(receipt, R.id.history_details_btShare);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
