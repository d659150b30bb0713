package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDownloader
{
    /**
     * Downloads the whole response into "Wallpaper" plus num in the wallpaper directory. An
     * existing file with that name is overwritten. Any connection or read failure is thrown as
     * IOException, and a failure while reading or writing closes the streams and deletes the part
     * that was written.
     */
    public static File downloadVideo(URL url,int num,Context context) throws IOException {
        File localFile = null;
        FileOutputStream fileOutputStream;
        URLConnection localURLConnection;
        InputStream inputStream;
        BufferedInputStream bufferedInputStream;
        byte[] bufferArray;
        long startTime = System.currentTimeMillis();
        Log.i("VideoTest", "Video download beginning: " + url);
        localURLConnection = url.openConnection();
        // Allows 5 s of silence while reading and up to 30 s to connect.
        localURLConnection.setReadTimeout(5000);
        localURLConnection.setConnectTimeout(30000);
        localURLConnection.getContentLength();
        inputStream = localURLConnection.getInputStream();
        bufferedInputStream = new BufferedInputStream(inputStream, 5 * 1024);
        final File outputDirectory = StorageUtils.getWallpaperDirectory(context);
        // The file name has no extension.
        localFile = new File(outputDirectory, "Wallpaper" + num);
        fileOutputStream = new FileOutputStream(localFile);
        // Buffer for the file stream
        bufferArray = new byte[5 * 1024];
        // Total bytes read
        long total = 0;
        int bufferLength = 0;
        // read() returns -1 at the end of the stream. Only bufferLength bytes are written because
        // the last chunk may be partial.
        try {
            while ((bufferLength = bufferedInputStream.read(bufferArray)) != -1) {
                fileOutputStream.write(bufferArray, 0, bufferLength);
                total = total + bufferLength;
            }
        } catch (IOException e) {
            fileOutputStream.close();
            bufferedInputStream.close();
            localFile.delete();
            throw e;
        }
        // Close all the streams
        fileOutputStream.flush();
        fileOutputStream.close();
        bufferedInputStream.close();
        long endTime = System.currentTimeMillis();
        // Integer division, so a 2.9 s download is logged as 2 sec.
        Log.i("VideoTest", "download completed in " + ((endTime - startTime) / 1000) + " sec");
        Log.i("VideoTest",String.valueOf(localFile.exists()));
        return localFile;
    }
}
