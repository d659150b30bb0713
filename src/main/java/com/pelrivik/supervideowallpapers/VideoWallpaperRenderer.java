/*
 * Plays a looping video as a full-screen texture in a Rajawali 2D scene, serving both the live
 * wallpaper and previewActivity. initScene picks the video path from the preference store that
 * matches the context, sets up a MediaPlayer and prepares it asynchronously. Once prepared, a
 * StreamingTexture on a crop-scaled plane shows the video, and onRender pulls each new frame.
 * onPause pauses the player, and onRenderSurfaceDestroyed stops and resets it. onResume either
 * restarts playback or reloads the player when the stored wallpaper path has changed. With a
 * previewActivity context, a loading indicator is shown while the video prepares and hidden
 * afterwards.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import org.rajawali3d.cameras.Camera2D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.Renderer;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class VideoWallpaperRenderer extends Renderer {
    private Context context;
    /**
     * Scale modes for computeVideoScale. Because these are final fields with constant values, they
     * can serve as switch case labels.
     */
    private final int scaleNone = 0;
    private final int scaleFit = 1;
    private final int scaleStretch = 2;
    private final int scaleCrop = 3;
    public MediaPlayer mediaPlayer;
    AudioManager audioManager;
    String videoPath;
    /**
     * Created only in initScene's onPrepared and null until then, which onRender relies on.
     */
    private StreamingTexture videoTexture;
    private Plane videoPlane;
    private ScreenMetrics screenMetrics;

    public VideoWallpaperRenderer(Context context) {
        super(context);
        this.context = context;

        screenMetrics = new ScreenMetrics(this.context, Display.DEFAULT_DISPLAY);
    }

    /**
     * Returns the plane's width and height as multiples of the screen's width and height, so 1.0
     * on an axis matches that screen dimension. It reads the video size, so the player must
     * already be prepared.
     */
    private PointF computeVideoScale(int mode) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        switch (mode) {
            // Example: a 1920x1080 video on a 1080x1920 screen gives ratios 1.778 and 0.5625. The
            // smaller, 0.5625, scales the video to 1080x607.5, so scaleX is 1.0 and scaleY is
            // 0.316.
            case scaleFit:
                float widthRatio = (float)mediaPlayer.getVideoWidth() / (float)screenMetrics.getWidth();
                float heightRatio = (float)mediaPlayer.getVideoHeight() / (float)screenMetrics.getHeight();
                float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
                float scaledWidth = ratio * mediaPlayer.getVideoWidth();
                float scaledHeight = ratio * mediaPlayer.getVideoHeight();
                scaleX = scaledWidth / screenMetrics.getWidth();
                scaleY = scaledHeight / screenMetrics.getHeight();
                break;

            // Uses the raw video-to-screen ratios. The same video and screen give a plane of 1.778
            // by 0.5625.
            case scaleStretch:
                scaleX = (float)mediaPlayer.getVideoWidth() / (float)screenMetrics.getWidth();
                scaleY = (float)mediaPlayer.getVideoHeight() / (float)screenMetrics.getHeight();
                break;

            case scaleCrop:
                float planeHeight;
                float planeWidth;
                // Example: a 1080x1920 portrait screen with a 1920x1080 video. planeHeight is 1920
                // and planeWidth is 1.778*1920 = 3413. scaleX is 3413/1080 = 3.16 and scaleY is 1.0,
                // so the video overflows horizontally.
                if (screenMetrics.getHeight() > screenMetrics.getWidth()) {
                    planeHeight = screenMetrics.getHeight();
                    planeWidth = ((float)mediaPlayer.getVideoWidth() / (float)mediaPlayer.getVideoHeight()) * planeHeight;
                } else {
                    planeWidth = screenMetrics.getWidth();
                    planeHeight = ((float)mediaPlayer.getVideoHeight() / (float)mediaPlayer.getVideoWidth()) * planeWidth;
                }
                scaleX = planeWidth / screenMetrics.getWidth();
                scaleY = planeHeight / screenMetrics.getHeight();
                break;

            case scaleNone:
                // already set scale=1 at the beginning
                break;

            default:
                break;
        }

        return new PointF(scaleX, scaleY);
    }

    @Override
    protected void initScene() {
        Camera2D camera = new Camera2D();
        getCurrentScene().switchCamera(camera);
        // The preview plays the CurrentVideo path from the default store, while the wallpaper
        // plays the path saved in the WP store.
        if (context instanceof previewActivity) {
            videoPath = PreferenceHelper.getCurrentVideo(context);
        } else {
            videoPath = PreferenceHelper.getWallpaperVideo(context);
        }
        // The player is created even when no path is stored, so onPause, onResume and
        // onRenderSurfaceDestroyed find it non-null.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no video stored yet there is nothing to load; onResume loads it once it is stored.
        if (videoPath == null) {
            return;
        }
        // Remote paths are parsed as URIs and local ones are wrapped as file URIs. If
        // setDataSource fails, initScene prints the error and stops, and no plane is built.
        if (PreferenceHelper.isRemoteUrl(context)) {
            try {
                mediaPlayer.setDataSource(context, Uri.parse(videoPath));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Remote playback is either full volume or silent. It is silent when the music stream
            // is at zero or the preview is muted.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0 && !PreferenceHelper.isPreviewMuted(context)){
                mediaPlayer.setVolume(1.0f,1.0f);
            }else{
                mediaPlayer.setVolume(0.0f,0.0f);
            }
        } else {
            try {
                mediaPlayer.setDataSource(context, Uri.fromFile(new File(videoPath)));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The stored int volume is widened to float, so a stored 0 is silent and 1 is full
            // volume.
            mediaPlayer.setVolume(PreferenceHelper.getVolume(context), PreferenceHelper.getVolume(context));
        }
        // Showing the loading indicator is a view change, so it is posted to the UI thread.
        if (context instanceof previewActivity) {
            ((previewActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((previewActivity) context).setLoadingVisible(true);
                }
            });
        }
        // prepareAsync returns at once. The listener set below does the setup once preparation
        // finishes.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.setLooping(true);
                // The texture is built here because the player must be prepared before it can feed
                // frames. Once videoTexture is set, onRender starts updating it.
                videoTexture = new StreamingTexture("video", mediaPlayer);
                Material material = new Material();
                // A colour influence of zero lets the texture alone colour the plane.
                material.setColorInfluence(0.0f);
                try {
                    material.addTexture(videoTexture);
                } catch (ATexture.TextureException e) {

                }
                // Only crop scaling is used, so the video fills the screen and overflows on one
                // axis.
                PointF scale = computeVideoScale(scaleCrop);
                videoPlane = new Plane(scale.x, scale.y, 1, 1);
                videoPlane.setMaterial(material);
                getCurrentScene().addChild(videoPlane);
                mediaPlayer.start();
                if (context instanceof previewActivity) {
                    ((previewActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((previewActivity) context).setLoadingVisible(false);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    protected void onRender(long elapsedRealtime, double deltaTime) {
        super.onRender(elapsedRealtime, deltaTime);
        // The instanceof test is false while videoTexture is null, so frames are pulled only after
        // onPrepared has built the texture.
        if (videoTexture instanceof StreamingTexture) {
            videoTexture.update();
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        Log.e("RenderSurfaceDestroyed","Start");
        if (mediaPlayer != null) {
            Log.e("RenderSurfaceDestroyed","Not null");
            // stop() throws IllegalStateException when the player was never prepared. Catching it
            // lets reset and the superclass call still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("RenderSurfaceDestroyed","MP exception");
            }
            Log.e("RenderSurfaceDestroyed","MP stopped");
            // reset() returns the player to the idle state without releasing it, so onResume() can load a
            // new source into the same player.
            mediaPlayer.reset();
            Log.e("RenderSurfaceDestroyed","MP Release");
        } else {
            Log.e("RenderSurfaceDestroyed","MP null");
        }
        super.onRenderSurfaceDestroyed(surfaceTexture);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {}

    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            try {
                // An IllegalStateException from pause() is caught so that super.onPause still
                // runs.
                mediaPlayer.pause();
            } catch (IllegalStateException e) {

            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume","Test");
        if (mediaPlayer != null) {
            // If the stored wallpaper video differs from the playing path, the player is reloaded
            // from the context's source, as in initScene. Otherwise playback simply resumes.
            if (!Objects.equals(videoPath, PreferenceHelper.getWallpaperVideo(context))){
                // reset() returns the player to idle, the state in which setDataSource is accepted
                // again.
                mediaPlayer.reset();
                mediaPlayer.setLooping(true);
                try {
                    // The path is passed here as a plain string, not through a Uri as in
                    // initScene. If setDataSource fails, onResume returns with the player left
                    // idle.
                    videoPath = context instanceof previewActivity ? PreferenceHelper.getCurrentVideo(context)
                            : PreferenceHelper.getWallpaperVideo(context);
                    mediaPlayer.setDataSource(videoPath);
                } catch (IOException e) {
                    return;
                }
                // Both remote and local sources get the remote volume rule here: full volume, or
                // silent when the music stream is at zero or the preview is muted.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0 && !PreferenceHelper.isPreviewMuted(context)) {
                    mediaPlayer.setVolume(1.0f,1.0f);
                }else{
                    mediaPlayer.setVolume(0.0f,0.0f);
                }
                if (context instanceof previewActivity) {
                    ((previewActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((previewActivity) context).setLoadingVisible(true);
                        }
                    });
                }
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Only the metrics are refreshed and playback started. The existing plane
                        // keeps the size computed in initScene.
                        screenMetrics.refresh();
                        mediaPlayer.start();
                        if (context instanceof previewActivity) {
                            Log.e("InstanceOf","NO");
                            ((previewActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((previewActivity) context).setLoadingVisible(false);
                                }
                            });
                        }
                    }
                });
            } else {
                // With the path unchanged, the player resumes from where onPause left it.
                screenMetrics.refresh();
                mediaPlayer.start();
            }
        }
    }
}
