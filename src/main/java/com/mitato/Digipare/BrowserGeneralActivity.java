package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.SaveBitmapUtils;

import java.net.URLDecoder;

public class BrowserGeneralActivity extends AbstractActivity
{
    /**
     * When true, onCloseWindow returns without finishing; it starts false.
     */
    private boolean _cancelled;
    /**
     * Uri of the most recently saved shared image, set by the download listener.
     */
    private Uri _imageUri;


    /**
     * The title and URL travel as extras "T" and "U" and are read back in onCreate.
     */
    public static void Show(Activity activity, int requestCode, String title, String url)
    {
        Intent intent = new Intent(activity, BrowserGeneralActivity.class);
        intent.putExtra("T", title);
        intent.putExtra("U", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public BrowserGeneralActivity()
    {
        _cancelled = false;
        _imageUri = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Intent intent = getIntent();
        String title = intent.getStringExtra("T");
        String url = intent.getStringExtra("U");

        TextView lblTitle = (TextView) findViewById(R.id.txt_header_title);
        lblTitle.setTypeface(_fontSFCompactDisplayBold);
        lblTitle.setText(title);

        ImageButton imgCloseI = (ImageButton) findViewById(R.id.ibtn_regulations_close);
        imgCloseI.setVisibility(View.VISIBLE);
        imgCloseI.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        ImageButton imgBack = (ImageButton) findViewById(R.id.ibtn_back);
        imgBack.setVisibility(View.GONE);

        WebView webView = (WebView) findViewById(R.id.browser_wv);
        // The cache is cleared and the cache mode is set to no-cache, so every open fetches the
        // page again.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31");
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setClickable(true);
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.contains("http://r"))
                {
                    String[] params = url.split("\\?");

                    if (params.length > 1 && params[1].equals("0"))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent intent = new Intent();
                                setResult(1, intent);
                                finish();
                            }
                        }, 500);
                    } else
                    {
                        Intent intent = new Intent();
                        if (params.length >= 3)
                        {
                            try {
                                intent.putExtra("M", URLDecoder.decode(params[2], "UTF-8"));
                            } catch (Throwable tr) {
                                intent.putExtra("M", params[2]);
                            }
                        }
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                    // Returning true keeps the WebView from loading these result URLs itself.
                    return true;
                }
                // Every other URL is loaded in this same view instead of being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                ((TextView) findViewById(R.id.browser_lblInfo)).setVisibility(View.GONE);
                // The info label is hidden once any page finishes loading.
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Certificate errors are never accepted
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClientCustom());
        // The "data:image/png;base64," prefix is removed before decoding. The bitmap is saved and
        // offered in a share chooser. Any failure shows an error message.
        webView.setDownloadListener((srcUrl, userAgent, contentDisposition, mimetype, contentLength) ->
        {
            try
            {
                // Only the PNG data-URI prefix is stripped; any other URL is passed to the decoder
                // unchanged, and a decode failure ends in the catch below.
                String cleanSrcUrl = srcUrl;
                String prefixData = "data:image/png;base64,";
                if (cleanSrcUrl.startsWith(prefixData))
                    cleanSrcUrl = cleanSrcUrl.substring(prefixData.length());
                byte[] decodedString = Base64.decode(cleanSrcUrl, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, decodedBitmap);

                Intent share = ShareCompat.IntentBuilder.from(this)
                        .setType("image/*")
                        .setChooserTitle(getString(R.string.receipt_share_title))
                        .addStream(_imageUri)
                        .createChooserIntent();

                // Grants the app picked in the chooser read access to the saved image Uri.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            } catch (Throwable tr) {
                MsgError(getString(R.string.error_processing_request));
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Closes the screen when the page closes its window; console messages are suppressed.
     */
    private class WebChromeClientCustom extends WebChromeClient
    {
        @Override
        public void onCloseWindow(WebView window)
        {
            if (_cancelled)
                return;

            // The page closing its window sets result 1 and finishes 500 ms later, the same delay
            // used for the "?0" URL.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            }, 500);

            super.onCloseWindow(window);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            // Returning true marks each console message as handled, so the default handling never
            // runs.
            return true;
        }
    }
}
