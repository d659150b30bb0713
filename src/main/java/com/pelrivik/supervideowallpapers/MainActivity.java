/*
 * Shows a two-column grid with one tile per screenshot item and posts a hello to the API at start.
 * For each tile, the adapter shows the saved PNG at once if it exists. Otherwise it shows a
 * spinner while a ScreenshotTask reads frame zero of the item's video on the thread pool and
 * writes the PNG. Back on the main thread, the task records the file on the item and fills the
 * tile. One WallpaperConfig made in onCreate is shared by every view holder.
 */
package com.pelrivik.supervideowallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.pelrivik.supervideowallpapers.api.ApiClient;
import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate and handed to every view holder the grid creates.
     */
    WallpaperConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before the adapter is set, because the grid creates view holders that read this
        // field once it lays out.
        config = new WallpaperConfig();

        RecyclerView grid = findViewById(R.id.wallpaperGrid);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.setAdapter(new ScreenshotAdapter(ScreenshotUtils.loadScreenshots(this)));

        // The package name and the default locale's country code are posted; the callbacks below
        // only log the reply or the error.
        new ApiClient().apiService.postHello(getPackageName(), Locale.getDefault().getCountry(),
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement reply, Response response) {
                        Log.i("Hello", String.valueOf(reply));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // getMessage can be null; String.valueOf turns it into the text null,
                        // since Android's Log rejects a null message.
                        Log.e("Hello", String.valueOf(error.getMessage()));
                    }
                });
    }

    class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotViewHolder> {
        ArrayList<ScreenshotItem> screenshots;

        ScreenshotAdapter(ArrayList<ScreenshotItem> screenshots) {
            this.screenshots = screenshots;
        }

        @Override
        public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshot, parent, false);
            return new ScreenshotViewHolder(v, config);
        }

        @Override
        public void onBindViewHolder(ScreenshotViewHolder holder, int position) {
            // Named like the video that VideoDownloader saves for this position.
            File file = new File(StorageUtils.getScreenshotDirectory(MainActivity.this), "Wallpaper" + position + ".png");
            // For position 2 this is Screenshots/Wallpaper2.png; a file left from an earlier run
            // is reused without capturing again.
            if (file.exists()) {
                screenshots.get(position).setFile(file);
                holder.screenshotView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                // THREAD_POOL_EXECUTOR lets tiles capture in parallel, where plain execute would
                // run them one after another.
                new ScreenshotTask(holder, screenshots.get(position), file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public int getItemCount() {
            return screenshots.size();
        }
    }

    /**
     * Saves one frame of the item's video as its screenshot, then shows it on the tile.
     */
    static class ScreenshotTask extends AsyncTask<Void, Void, Boolean> {
        ScreenshotViewHolder holder;
        ScreenshotItem item;
        File file;

        ScreenshotTask(ScreenshotViewHolder holder, ScreenshotItem item, File file) {
            this.holder = holder;
            this.item = item;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The label is used as the video address; this overload with a header map is the
                // one meant for network URIs.
                retriever.setDataSource(item.getLabel(), new HashMap<String, String>());
                // At 0 µs the default option gives the sync frame nearest the start, or null if no
                // frame can be decoded.
                Bitmap frame = retriever.getFrameAtTime(0);
                retriever.release();
                // No frame means no file is written; onPostExecute then only hides the spinner,
                // leaving the tile blank.
                if (frame == null) {
                    return false;
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                frame.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                return true;
            } catch (IOException | RuntimeException e) {
                // Catches write errors and the runtime exceptions setDataSource throws for a
                // source it cannot open; the label is logged as the message.
                Log.e("Screenshot", item.getLabel(), e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the main thread; the spinner is hidden below whether or not a screenshot was
            // saved.
            if (saved) {
                item.setFile(file);
                holder.screenshotView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
