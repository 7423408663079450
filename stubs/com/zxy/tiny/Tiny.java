// Stand-in for Tiny (com.zxy.android:tiny, not served): image compression
// as the app calls it: Tiny.getInstance().source(paths).batchAsFile().withOptions(options)
// .batchCompress(callback). Each image is decoded (sub-sampled to fit the size limit), scaled to
// the options' width/height when given, and re-encoded as JPEG at the options' quality (lowered
// step by step while the file is above options.size KB) into a new file. The work runs off the
// main thread; the callback runs on the main thread.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;
    private boolean debug;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    private Tiny() {
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Tiny debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The folder the compressed files go to: the app's cache (or the temp folder) /tiny. */
    public File getCompressDirectory() {
        File base = application != null ? application.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "tiny");
        dir.mkdirs();
        return dir;
    }

    public CompressEngine source(String path) {
        return new CompressEngine(new String[]{path});
    }

    public CompressEngine source(String[] paths) {
        return new CompressEngine(paths);
    }

    public CompressEngine source(File file) {
        return new CompressEngine(new String[]{file.getAbsolutePath()});
    }

    public CompressEngine source(File[] files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return new CompressEngine(paths);
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** Target size in pixels; 0 keeps the (sub-sampled) size. */
        public int width;
        public int height;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        /** JPEG quality, 0..100. */
        public int quality = 76;
        /** Largest output size in KB; 0 means no limit. */
        public float size;
        /** Output file of a single compression; null picks a new file in the compress directory. */
        public String outfile;
        public boolean overrideSource;
        public boolean isKeepSampling;
    }

    public static class BatchFileCompressOptions extends FileCompressOptions {
        /** Output files of a batch, by position; null picks new files. */
        public String[] outfiles;
    }
}
