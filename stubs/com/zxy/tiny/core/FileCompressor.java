// Stand-in for Tiny (com.zxy.android:tiny, not served): the work of one
// file: decode with sub-sampling, scale, re-encode as JPEG into a file.
package com.zxy.tiny.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class FileCompressor {
    static final int MAX_SIDE = 1920;
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tiny-compress");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FileCompressor() {
    }

    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    static String compress(String source, Tiny.FileCompressOptions options, String outfile) throws IOException {
        if (source == null || !new File(source).isFile()) {
            throw new IOException("no such image: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int limit = Math.max(options.width, options.height) > 0 ? Math.max(options.width, options.height) : MAX_SIDE;
        int sample = 1;
        while (longest / (sample * 2) >= limit) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        decode.inPreferredConfig = options.config;
        Bitmap bitmap = BitmapFactory.decodeFile(source, decode);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + source);
        }
        if (options.width > 0 && options.height > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, options.width, options.height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        int quality = Math.max(0, Math.min(100, options.quality));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (options.size > 0 && bytes.size() > options.size * 1024 && quality > 10) {
            quality -= 6;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        File out;
        if (options.overrideSource) {
            out = new File(source);
        } else if (outfile != null) {
            out = new File(outfile);
        } else {
            out = new File(Tiny.getInstance().getCompressDirectory(), UUID.randomUUID() + ".jpg");
        }
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out.getAbsolutePath();
    }
}
