/*
 * Binds one screenshot cell of a RecyclerView and opens previewActivity when its image is tapped.
 * The constructor loads the screenshot list once. Each tap assigns file names to that list and
 * picks the entry at the holder's current adapter position. It then passes that position, the
 * WallpaperConfig and the file name without its extension to the preview.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;

import java.util.ArrayList;

public class ScreenshotViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout itemLayout;
    ImageView screenshotView;
    ProgressBar progressBar;
    WallpaperConfig config;

    public ScreenshotViewHolder(View v, final WallpaperConfig config) {
        super(v);
        this.config = config;
        final Context context = v.getContext();
        final ArrayList<ScreenshotItem> screenshots = ScreenshotUtils.loadScreenshots(context);
        screenshotView = v.findViewById(R.id.screenshotImageView);
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names are assigned on every tap rather than at construction, so the lookup uses
                // the directory contents at the time of the tap.
                ScreenshotUtils.assignFileNames(screenshots,context);
                String name = screenshots.get(getAdapterPosition()).getFileName();
                // An entry with no file name assigned does nothing when tapped.
                if (name != null) {
                    // Cuts the name at its last dot, so "Wallpaper3.mp4" becomes "Wallpaper3".
                    name = name.substring(0, name.lastIndexOf("."));
                    Intent intent = new Intent(context, previewActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("config", config);
                    intent.putExtra("name", name);
                    context.startActivity(intent);
                }
            }
        });
        progressBar = v.findViewById(R.id.ScreenshotProgressBar);
        itemLayout = v.findViewById(R.id.ItemRelativeLayout);
    }
}
