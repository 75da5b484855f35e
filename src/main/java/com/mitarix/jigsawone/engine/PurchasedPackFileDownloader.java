/*
 * Downloads every image of a purchased pack on a background thread. Image n is fetched from
 * Constants.PurchasedPuzzleEndpoint plus Key, "/" and n, and written to purchases/Key/n.jpg under
 * the files directory. The context and listener are held through weak references so the running
 * task does not keep them alive. The true or false result reaches the listener through
 * onPostExecute on the main thread.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.PuzzlePackInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class PurchasedPackFileDownloader extends AsyncTask<PuzzlePackInformation, Void, Boolean> {

    private WeakReference<Context> _context;
    private WeakReference<IPurchasedPackFileDownloaderResponse> _response;

    public interface IPurchasedPackFileDownloaderResponse {
        void processFinish(Boolean success);
    }

    public PurchasedPackFileDownloader(Context context, IPurchasedPackFileDownloaderResponse response){
        _context = new WeakReference<Context>(context);
        _response = new WeakReference<IPurchasedPackFileDownloaderResponse>(response);
    }

    @Override
    protected Boolean doInBackground(PuzzlePackInformation... puzzlePackInformations) {
        Context context = _context.get();
        if(context == null) {
            return false;
        }

        // Only the first pack argument is used, so execute must be given at least one.
        PuzzlePackInformation pack = puzzlePackInformations[0];

        File purchasesFolder = new File(context.getFilesDir(), "purchases");
        File packFolder = new File(purchasesFolder, pack.Key);
        packFolder.mkdirs();

        // Images are numbered from 1 to Count inclusive; a Count of 0 downloads nothing and
        // returns true.
        int i = 1;
        while(i <= pack.Count) {
            try {
                URL url = new URL(Constants.PurchasedPuzzleEndpoint + pack.Key + "/" + (i));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                File file = new File(packFolder, (i) + ".jpg");
                // createNewFile does nothing when the file already exists; the FileOutputStream
                // then overwrites its contents.
                file.createNewFile();
                //WRITE CONTENT TO FILE
                streamToFile(input, file, null);
                connection.disconnect();

                Log.i("Download complete", file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("JIGSAW ONE", "Error downloading file." + e.getMessage());
                // Stops at the first failed image, leaving the images already written on disk.
                return false;
            }

            i++;
        }

        return true;
    }

    /**
     * Copies in 4 KB chunks and closes both streams in the finally block, even when a read or
     * write throws.
     */
    private void streamToFile(InputStream stream, File outputFile, Date downloadFileCreated) throws Exception {
        OutputStream output = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[4 * 1024];
            int read;

            // read returns -1 at end of stream, and only the bytes actually read are written,
            // since the last chunk is usually partial.
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } finally {
            output.close();
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean returnValue) {
        // Runs on the main thread after doInBackground returns.
        IPurchasedPackFileDownloaderResponse listener = _response.get();
        // THE LISTENER MAY HAVE BEEN COLLECTED WHILE DOWNLOADING
        if (listener != null) {
            listener.processFinish(returnValue);
        }
    }
}
