/*
 * Full-screen preview of one wallpaper video, chosen by its list position: it renders the video on
 * a Rajawali surface, manages the music-stream volume and a persisted mute setting, and preloads
 * an AdMob or Appnext interstitial depending on config.adType. From here the user either downloads
 * the video or applies it as the live wallpaper. Download state is kept as a per-position boolean
 * flag in PreferenceHelper. DownloadTask sets the flag when it starts and clears it when it
 * finishes or is cancelled. A preference listener, registered in onCreate and removed in
 * onDestroy, brings the apply button back once the flag clears. onCreate must run first, because
 * it reads config, binds the views and creates whichever ad object the other methods use.
 */
package com.pelrivik.supervideowallpapers;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.rajawali3d.view.SurfaceView;

public class previewActivity extends AppCompatActivity {
    /**
     * Index into the screenshot list taken from the intent (default 0); it is also the key for the
     * download flag and the suffix of the Wallpaper file name.
     */
    int currentPosition;
    ProgressBar loadingBar;
    public ProgressBar downloadProgress;
    public SeekBar volumeSeekBar;
    Button applyButton;
    String wallpaperUrl;
    /**
     * Created only when adType is 0 or 2 and useAdMob is true; otherwise it stays null.
     */
    InterstitialAd interstitialAd;

    /**
     * Created only when adType is neither 0 nor 2; otherwise it stays null.
     */
    Interstitial appnextAd;

    WallpaperConfig config;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a local
     * listener could be collected and stop firing; onDestroy also needs this same object to
     * unregister it.
     */
    SharedPreferences.OnSharedPreferenceChangeListener flagListener;

    private AudioManager audioManager;
    private int maxVolume;

    /**
     * Callers must create interstitialAd first, as onCreate does before calling this.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    private void setupVolumeControl() {
        //Setup the accent color of the seek bar
        volumeSeekBar.getProgressDrawable().setColorFilter(new
                PorterDuffColorFilter(getResources().getColor(R.color.textPrimary),
                PorterDuff.Mode.MULTIPLY));
        // The bar runs from 0 to the music stream's maximum and starts at the current stream
        // volume, so one step of the bar equals one volume step.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for setProgress calls made in code whenever the value changes,
                // because fromUser is ignored. Example: muting sets the stream to 1, then
                // setProgress(0) lands here, sets the stream to 0 and stores volume 0.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                PreferenceHelper.setVolume(previewActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setLoadingVisible(Boolean visible) {
        if (visible) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While the preview is muted, both volume keys are consumed by returning true, so they
        // never reach the system and the volume does not change; otherwise the bar is refreshed
        // and the key is passed on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!PreferenceHelper.isPreviewMuted(this)) {
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return super.dispatchKeyEvent(event);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!PreferenceHelper.isPreviewMuted(this)) {
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return super.dispatchKeyEvent(event);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
    @Override
    public void onBackPressed() {
        // ad types 0 and 2 use AdMob, all others use Appnext
        if (config.adType == 0 || config.adType == 2) {
            // Shows the ad only if one has finished loading, and the activity then closes from the
            // ad's close callback; with no ad ready it closes at once.
            if (config.useAdMob && interstitialAd.isLoaded()) {

                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }

                });

            } else {
                finish();
            }
        }
        else
        {
            // Same as the AdMob branch: finish waits for the ad-closed callback, or runs
            // immediately if nothing has loaded.
            if(appnextAd.isAdLoaded()) {
                appnextAd.showAd();
                appnextAd.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });

            } else {
                    finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Every ad branch below reads config, so the launching intent must supply it.
        config = (WallpaperConfig) getIntent().getSerializableExtra("config");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);

        SurfaceView surface = findViewById(R.id.rajwali_surface);

        Intent nIntent = getIntent();
        final String name = nIntent.getStringExtra("name");
        currentPosition = nIntent.getIntExtra("position", 0);
        final List<ScreenshotItem> screenshots = ScreenshotUtils.loadScreenshots(this);
        // The download URL is the label of the screenshot at currentPosition, so the position must
        // index into the loaded list.
        wallpaperUrl = screenshots.get(currentPosition).getLabel();

        if (config.adType == 0 || config.adType == 2) {
            if (config.useAdMob) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(config.adUnitId);
                loadInterstitialAd();
            }
        }
        else
        {

            Appnext.init(getApplicationContext()); // init the Appnext SDK

            appnextAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
            // Loading starts now so an ad can be ready when the user goes back or applies; while
            // it is shown, the back button may close it.
            appnextAd.setBackButtonCanClose(true);
            appnextAd.loadAd();

        }

        loadingBar = findViewById(R.id.loadingBar);
        downloadProgress = findViewById(R.id.mProgressBar);
        applyButton = findViewById(R.id.Previewbutton);
        // The flag lives in preferences, so a download still running for this position shows the
        // progress bar in place of the apply button, even on a fresh instance of this screen.
        if (PreferenceHelper.getFlag(this, String.valueOf(currentPosition))) {
            downloadProgress.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
        }
        volumeSeekBar = findViewById(R.id.SeekBar);
        // While muted, the bar is disabled, so the user cannot raise the volume by dragging it.
        volumeSeekBar.setEnabled(!PreferenceHelper.isPreviewMuted(this));
        final ImageView volumeIcon = findViewById(R.id.volumeIcon);
        if (PreferenceHelper.isPreviewMuted(this)) {
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.volume_on);
        }

        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Muting drops the stream and disables the bar. Unmuting stores and applies a
                // fixed volume of 10 whatever the stream maximum is, although setProgress clamps
                // the bar to its own maximum.
                if (!PreferenceHelper.isPreviewMuted(previewActivity.this)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    PreferenceHelper.setPreviewMute(previewActivity.this, true);
                    volumeSeekBar.setProgress(0);
                    volumeSeekBar.setEnabled(false);
                    volumeIcon.setImageResource(R.drawable.volume_off);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
                    PreferenceHelper.setVolume(previewActivity.this, 10);
                    PreferenceHelper.setPreviewMute(previewActivity.this, false);
                    volumeSeekBar.setProgress(10);
                    volumeSeekBar.setEnabled(true);
                    volumeIcon.setImageResource(R.drawable.volume_on);
                }
            }
        });
        // Installs the bar's listener; only after this do setProgress calls also change the stream
        // volume.
        setupVolumeControl();

        // Chooses the preview source: a downloaded Wallpaper<position> file is used if it exists,
        // otherwise the remote URL is used, and setRemoteUrl records which kind setCurrentVideo
        // now holds.
        final File videoFile = new File(StorageUtils.getWallpaperDirectory(this), "Wallpaper" + currentPosition);
        if (videoFile.exists()) {
            PreferenceHelper.setCurrentVideo(this, videoFile.getAbsolutePath());
            PreferenceHelper.setRemoteUrl(this, false);

        } else {
            PreferenceHelper.setCurrentVideo(this, wallpaperUrl);
            PreferenceHelper.setRemoteUrl(this, true);
        }


        // This label check uses the file named by the name extra, while the source choice above
        // uses Wallpaper<position>.
        File file = new File(StorageUtils.getWallpaperDirectory(this), name);
        if(file.exists()){
            applyButton.setText("Set wallpaper");
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(StorageUtils.getWallpaperDirectory(previewActivity.this),name);
                // If the file is present it is applied; if it is absent, DownloadTask starts, and
                // that task hides this button until it finishes.
                if(file.exists()) {
                    // A muted preview carries over, so the wallpaper itself is stored as muted
                    // with volume 0.
                    if (PreferenceHelper.isPreviewMuted(previewActivity.this)) {
                        PreferenceHelper.setMute(previewActivity.this, true);
                        PreferenceHelper.setVolume(previewActivity.this, 0);
                    }
                    String path = new File(StorageUtils.getWallpaperDirectory(previewActivity.this), name).toString();
                    PreferenceHelper.setRemoteUrl(previewActivity.this, false);

                    PreferenceHelper.setWallpaperVideo(previewActivity.this,path);

                    WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(previewActivity.this).getWallpaperInfo();

                    // If this app's wallpaper is already the active live wallpaper, the path has
                    // already been stored above, so only a confirmation dialog is shown; otherwise
                    // the system live-wallpaper picker opens for CustomWallpaper.
                    if (wallpaperInfo != null &&
                            wallpaperInfo.getPackageName().equals(previewActivity.this.getPackageName())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(previewActivity.this, R.style.AlertDialogTheme).create();
                        alertDialog.setTitle("Congratulations");
                        alertDialog.setMessage("Wallpaper successfully set");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK shows whichever interstitial is loaded,
                                        // checking the AdMob one first; it does not close the
                                        // activity.
                                        if ((config.adType == 0 || config.adType == 2) && config.useAdMob
                                                && interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else if (appnextAd != null && appnextAd.isAdLoaded()) {
                                            appnextAd.showAd();
                                        }
                                    }
                                });

                        alertDialog.show();


                    } else {
                        // This branch sets the playback source to Wallpaper<position>, not to the
                        // name-based path stored above.
                        PreferenceHelper.setCurrentVideo(previewActivity.this, videoFile.getAbsolutePath());
                        PreferenceHelper.setRemoteUrl(previewActivity.this, false);

                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(previewActivity.this, CustomWallpaper.class));
                        startActivity(intent);

                    }

                }

                else {
                    DownloadTask downloadTask = new DownloadTask(previewActivity.this);
                    // The thread-pool executor lets this download run alongside other AsyncTasks
                    // instead of queueing on the default serial executor.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wallpaperUrl);
                }
            }
        });

        final VideoWallpaperRenderer renderer = new VideoWallpaperRenderer(this);
        surface.setSurfaceRenderer(renderer);
        SharedPreferences mPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        // Fires on any change to the MyPrefs file, not only on the flag key. Whenever this
        // position's flag reads false, it restores the apply button and hides the progress bar,
        // including when another task clears the flag.
        flagListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


                if (!PreferenceHelper.getFlag(previewActivity.this, String.valueOf(currentPosition))) {

                    if (videoFile.exists()) {
                        applyButton.setText("Set Wallpaper");
                    }
                    applyButton.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);

                }
            }
        };
        mPrefs.registerOnSharedPreferenceChangeListener(flagListener);
    }

    @Override
    protected void onDestroy() {
        // After this call, preference changes no longer reach this activity's views.
        getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(flagListener);
        super.onDestroy();
    }


    /**
     * Downloads the video at wallpaperUrl. onPreExecute sets the flag on the UI thread,
     * doInBackground calls downloadWallpaper on a worker thread, then onPostExecute hands the
     * result to onDownloadFinished, which clears the flag. On cancellation, onCancelled runs
     * instead of onPostExecute.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {
        Context context;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the flag on cancellation, because onPostExecute, which would otherwise clear
            // it, does not run.
            PreferenceHelper.setFlag(context, String.valueOf(currentPosition), false);

        }

        /**
         * Only the first URL argument is used; it returns null on success or the IOException's
         * text on failure.
         */
        protected String downloadWallpaper(String... wallpaperUrl) {
            URL url = null;
            try {
                url = new URL(wallpaperUrl[0]);
            } catch (MalformedURLException e1) {
            }
            try {
                VideoDownloader.downloadVideo(url, currentPosition, context);
            } catch (IOException e) {
                return e.toString();
            }
            return null;
        }

        /**
         * Runs on the UI thread. The label changes only when result is null, but the button and
         * progress bar are reset either way, so after a failure the button is shown again for
         * another try.
         */
        protected void onDownloadFinished(String result) {
            PreferenceHelper.setFlag(context, String.valueOf(currentPosition), false);
            if (result == null) {
                applyButton.setText("Set wallpaper");
            }
            applyButton.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);

            Log.e("onPostExecute", "onPostExecute");
        }

        @Override
        protected String doInBackground(String... wallpaperUrl) {
            return downloadWallpaper(wallpaperUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            applyButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            // The flag is set before the background work starts, so reopening this position
            // meanwhile shows the progress bar instead of the button.
            PreferenceHelper.setFlag(context, String.valueOf(currentPosition), true);
        }

    }
}
