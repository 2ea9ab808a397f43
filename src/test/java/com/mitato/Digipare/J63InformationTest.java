package com.mitato.Digipare;

import static com.mitato.Digipare.Screens.click;
import static com.mitato.Digipare.Screens.nextStarted;
import static com.mitato.Digipare.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J63: the user reads about the app, the terms, the privacy policy, the help and the user manual. */
@Config(qualifiers = "pt-rBR") // a Brazilian phone: the terms in Portuguese
public class J63InformationTest extends ServerTest {

    @Test
    public void theInformationPagesAndTheManualAreShown() throws Exception {
        LandingActivity landing = logIn(account("52998224725", "senha123"));
        click(landing, R.id.ln_more);
        assertEquals("Digipare (1.0)", ((TextView) landing.findViewById(R.id.more_txtInfo)).getText().toString());

        assertPage(landing, R.id.more_layAbout, AboutDigipareActivity.class, R.id.wv_about_digipare_content,
                "Sobre", "https://www.parking-info.example/Politica/infosp.html");
        assertPage(landing, R.id.more_layTerms, ShowHtmlFileActivity.class, R.id.showhtmlfile_content,
                "Termos de uso", "https://www.app-host.example/Politica/terms_in_port.html");
        assertPage(landing, R.id.more_layPrivacy, PrivacyPolicyActivity.class, R.id.wv_privacy_policy,
                "Política de privacidade", "https://www.parking-app.example/Politica/infosp.html");
        HelpActivity help = assertPage(landing, R.id.more_layHelp, HelpActivity.class, R.id.wv_help_content,
                "Ajuda", "https://www.parking-help.example/Politica/infosp.html");

        // the help's overlay: two screens, one tap each
        click(help, R.id.img_view_help);
        InfoActivity info = open(nextStarted(InfoActivity.class));
        click(info, R.id.rt_coach_mark);
        assertEquals(View.VISIBLE, info.findViewById(R.id.rt_saldo_info).getVisibility());
        click(info, R.id.rt_saldo_info);
        assertTrue(info.isFinishing());

        click(landing, R.id.more_layManual);
        PDFFileActivity manual = open(shadowOf(landing).getNextStartedActivityForResult().intent);
        assertEquals("Manual Digipare", ((TextView) manual.findViewById(R.id.txt_header_title)).getText().toString());
        // the page itself is drawn by the platform's PDF library, which Robolectric lacks: the
        // screen gets as far as the copy of the manual it hands to the renderer
        byte[] copy = Files.readAllBytes(new File(manual.getCacheDir(), "manual.pdf").toPath());
        assertEquals("%PDF", new String(copy, 0, 4, StandardCharsets.US_ASCII));
    }

    private static <T extends Activity> T assertPage(LandingActivity landing, int row, Class<T> screen, int page, String title, String url) {
        click(landing, row);
        T shown = open(nextStarted(screen));
        assertEquals(title, ((TextView) shown.findViewById(R.id.txt_header_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) shown.findViewById(page)).getLastLoadedUrl());
        return shown;
    }
}
