/*
 * Lists daily-puzzle dates as tappable thumbnail tiles and fetches a day's puzzle image on demand.
 * getView builds one tile per date, showing the stored image when Util.getDailyPuzzle points at an
 * existing file and a download placeholder otherwise. Tapping a tile with no file starts a
 * FileDownloader, which requests the endpoint plus the date, writes the response to that same file
 * off the UI thread, and then sets a resized copy on the tapped tile. Tapping once the file exists
 * hands the date to MainActivity for puzzle setup, so the hosting context must be a MainActivity.
 */
package com.mitarix.jigsawone.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DailyPuzzlesAdapter extends ArrayAdapter<Date> {

    private Drawable[] _drawables;

    /**
     * Resource id -1 is passed because getView inflates its own layout and never uses the
     * adapter's default row resource.
     */
    public DailyPuzzlesAdapter(@NonNull Context context, ArrayList<Date> list) {
        super(context, -1, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Date date = getItem(position);
        View packView = LayoutInflater.from(getContext()).inflate(R.layout.puzzle_pack_button, parent, false);
        final ImageView packImage = (ImageView)packView.findViewById(R.id.pack_image);
        final TextView name = (TextView)packView.findViewById(R.id.pack_name);
        ImageView resumeGame = (ImageView)packView.findViewById(R.id.resume_game);
        final ImageView effectBorder = (ImageView)packView.findViewById(R.id.pack_effect_border);

        // Resume and effect overlays belong to the shared pack-tile layout and are hidden because
        // a daily puzzle has no use for them.
        resumeGame.setVisibility(View.GONE);
        effectBorder.setVisibility(View.GONE);

        packView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is looked up again at click time, not taken from bind time, so a tile
                // whose download finished after binding opens the puzzle on the next tap.
                File puzzle = Util.getDailyPuzzle(getContext(), date);
                if (puzzle == null || !puzzle.exists()) {
                    // Passing this tile's ImageView lets the downloader replace the placeholder
                    // with the fetched image when it finishes.
                    loadDailyPuzzle(date, packImage);
                }
                else {
                    ((MainActivity) getContext()).loadDailyPuzzleSetup(date);
                }
            }
        });

        // Labels the tile with the abbreviated month and two-digit day, formatted in the device's
        // locale.
        name.setText(new SimpleDateFormat("MMM dd", Locale.getDefault()).format(date));

        try {
            File imageFile = Util.getDailyPuzzle(getContext(), date);
            if (imageFile != null && imageFile.exists()) {
                Glide.with(getContext())
                        .asBitmap()
                        .load(imageFile)
                        .apply(new RequestOptions().override(240, 160))
                        .into(packImage);
            }
            else {
                packImage.setImageResource(R.drawable.download_placeholder);
            }
        }
        catch (Exception e) {}

        return packView;
    }

    private void loadDailyPuzzle(Date date, ImageView imageView) {
        FileDownloader download = new FileDownloader(getContext(), imageView);
        download.execute(date);
    }

    /**
     * Holds only weak references, so a pending download does not keep the activity or the tile's
     * view alive; a cleared reference makes the task skip the matching step.
     */
    static class FileDownloader extends AsyncTask<Date, Void, File>
    {
        private WeakReference<Context> _context;
        private WeakReference<ImageView> _imageView;

        public FileDownloader(Context context, ImageView imageView) {
            _context = new WeakReference<>(context);
            _imageView = new WeakReference<>(imageView);
        }

        @Override
        protected File doInBackground(Date... dates) {
            // Locale.US keeps the URL suffix as eight ASCII digits (year, month, day) whatever the
            // device language.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            try
            {
                URL downloadURL = new URL(Constants.DailyPuzzleEndpoint + format.format(dates[0]));
                HttpURLConnection connection = (HttpURLConnection)downloadURL.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream response = connection.getInputStream();

                // If the context was collected during the request, nothing is written and null is
                // returned, which onPostExecute treats as no result and leaves the placeholder.
                Context context = _context.get();
                if (context != null) {
                    File image = Util.getDailyPuzzle(context, dates[0]);
                    // Writes to the same path that getView and the click handler check, so a
                    // completed download is what switches the tile to the setup path.
                    streamToFile(response, image, dates[0]);
                    connection.disconnect();
                    return image;
                }

                return null;
            }
            catch (Exception e)
            {
                Log.e("JIGSAW ONE", "Error downloading file." + e.getMessage());

                try {
                    // The cast fails for a non-Activity context; that failure is caught by the
                    // inner catch, and a collected context skips the toast, so the toast is shown
                    // only when possible.
                    final Activity ctx = (Activity)_context.get();
                    if (ctx != null) {
                        // The background thread cannot show a toast, so it is posted to the
                        // activity's UI thread.
                        ctx.runOnUiThread(new Runnable() {
                            public void run() {
                                Util.toasty(ctx, R.string.daily_puzzle_download_failed);
                            }
                        });
                    }
                }
                catch (Exception ignored) {}

                return null;
            }
        }

        /**
         * Copies the stream in 4 KB chunks until read returns -1; both streams are closed even if a
         * read or write fails, and a copy cut short is deleted.
         */
        private void streamToFile(InputStream inputStream, File file, Date date) throws Exception
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
            catch (Exception e)
            {
                out.close();
                file.delete();
                // Rethrowing sends the failure on to doInBackground's catch, which logs it and
                // shows the download-failed toast.
                throw e;
            }
            finally
            {
                out.close();
                inputStream.close();
            }
        }

        /**
         * Runs on the UI thread after the download returns; it decodes the saved file into a
         * Drawable, scales it to 240x160 through Util.resize to match the Glide thumbnails, and
         * sets it on the tile. This happens only when the context, the file and the view are all
         * still present.
         */
        protected void onPostExecute(File image){
            try {
                Context context = _context.get();
                ImageView imageView = _imageView.get();
                if (context != null && image != null && imageView != null) {
                    FileInputStream in = new FileInputStream(image);
                    Drawable drawable = Drawable.createFromStream(in, null);
                    in.close();
                    drawable = Util.resize(_context.get(), drawable, 240, 160);
                    imageView.setImageDrawable(drawable);
                    imageView.refreshDrawableState();
                }
            }
            catch (Exception e) {}
        }
    }

}
