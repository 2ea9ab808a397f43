/*
 * Shows a PDF bundled in the app's assets, one page at a time, as a bitmap. Show passes the asset
 * name in the extra "N". onCreate copies that asset into the cache directory, since PdfRenderer
 * needs a seekable file descriptor, then opens it and renders page 0. The next and previous
 * handlers clamp the page index and re-render it, and onDestroy releases the open page, the
 * renderer and the descriptor.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitato.Digipare.uiutils.AbstractActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFFileActivity extends AbstractActivity {
    /**
     * At most one page is open at a time; showPage closes it before opening another.
     */
    private PdfRenderer.Page _currentPage;
    private PdfRenderer _pdfRenderer;
    private ParcelFileDescriptor _fileDescriptor;
    private int _currentPageNumber;
    private ImageView _pdfImageView;
    private int _numberOfPages;

    public static void Show(final Activity activity, final int requestCode, final String assetName) {
        Intent intent = new Intent(activity, PDFFileActivity.class);
        intent.putExtra("N", assetName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdffile);

        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText("Manual Digipare");

        ImageButton ibtnClose = findViewById(R.id.ibtn_regulations_close);
        ibtnClose.setVisibility(View.VISIBLE);
        // Only the close button is shown, because the header's back button is hidden below.
        ibtnClose.setOnClickListener(view -> finish());

        ImageButton ibtnBack = findViewById(R.id.ibtn_back);
        ibtnBack.setVisibility(View.GONE);

        _pdfImageView = findViewById(R.id.pdffile_view);

        String assetName = getIntent().getStringExtra("N");

        _currentPageNumber = 0;
        // When opening fails, nothing is rendered and the image view stays empty.
        if (openRenderer(assetName)) showPage(_currentPageNumber);
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors while closing are ignored so that super.onDestroy still runs.
            closeRenderer();
        }
        catch (Throwable ignored) { }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void btNext_onClick(View view) {
        _currentPageNumber++;
        // The index is clamped to the last page; for example, with 5 pages, pressing next on index
        // 4 stays at 4 and re-renders it.
        if (_currentPageNumber >= _numberOfPages) _currentPageNumber = _numberOfPages - 1;
        showPage(_currentPageNumber);
    }

    public void btPrevious_onClick(View view) {
        _currentPageNumber--;
        // The index is clamped at 0, so pressing previous on the first page re-renders that page.
        if (_currentPageNumber < 0) _currentPageNumber = 0;
        showPage(_currentPageNumber);
    }

    private boolean openRenderer(String assetName) {
        try {
            // The cache copy uses the asset name as its file name and is rewritten each time the
            // document is opened.
            File filenameFile = copyAssetToCache(this, assetName, assetName);
            _fileDescriptor = ParcelFileDescriptor.open(filenameFile, ParcelFileDescriptor.MODE_READ_ONLY);
            _pdfRenderer = new PdfRenderer(_fileDescriptor);
            _numberOfPages = getPageCount();
            return true;
        }
        catch (Throwable ignored) {
            return false;
        }
    }

    public int getPageCount() {
        return _pdfRenderer != null ? _pdfRenderer.getPageCount() : 0;
    }

    private void showPage(int pageNumber) {
        // Nothing to show when the document could not be opened
        if (_pdfRenderer == null || _pdfRenderer.getPageCount() <= pageNumber) return;

        // PdfRenderer allows only one open page, so the previous page must be closed before
        // openPage or that call throws.
        if (_currentPage != null) _currentPage.close();

        _currentPage = _pdfRenderer.openPage(pageNumber);

        // The bitmap matches the page size in points, and render requires the ARGB_8888 format.
        Bitmap bitmap = Bitmap.createBitmap(_currentPage.getWidth(), _currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        _currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        _pdfImageView.setImageBitmap(bitmap);
    }

    private void closeRenderer() throws IOException {
        // Resources are released in the order page, renderer, descriptor, because the page belongs
        // to the renderer and the renderer reads from the descriptor.
        if (_currentPage != null) _currentPage.close();
        if (_pdfRenderer != null) _pdfRenderer.close();
        if (_fileDescriptor != null) _fileDescriptor.close();
    }

    private File copyAssetToCache(Context context, String assetName, String cacheName) {
        // FileOutputStream truncates any earlier copy at this path.
        File outFile = new File(context.getCacheDir(), cacheName);
        try (InputStream inputStream = context.getAssets().open(assetName);
             OutputStream outputStream = new FileOutputStream(outFile)) {
            // The copy runs in 1 KB chunks; read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteCount);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            return outFile;
        }
        catch (IOException ignored) {
            // A null return makes the open in openRenderer throw, and that method's catch then
            // returns false.
            return null;
        }
    }
}
