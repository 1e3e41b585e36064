/*
 * Hands an existing PDF to Android's print framework without rendering it. onLayout reports one
 * document named after the uri's last path segment. onWrite then streams the uri's bytes into the
 * descriptor the print system supplies. Any read or write failure is reported through the write
 * callback rather than thrown.
 */
package wellemex.util.print.raw;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a ready PDF: the bytes behind the uri (read through the ContentResolver, so FileProvider
 * uris work) are copied unchanged into the print job.
 */
public class PdfPrintAdapter extends PrintDocumentAdapter {

    private Context context;
    private Uri uri;

    public PdfPrintAdapter(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // No page count is set, so the print system treats it as unknown.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(uri.getLastPathSegment())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // On the first layout oldAttributes is null, so equals gives false and the layout counts
        // as changed.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Reports all pages whatever range was asked for, since the file is passed on whole.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A uri whose file does not exist also ends here, because openInputStream throws an
            // IOException subclass.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
