/*
 * Appends log lines to one file per day under a "printlog" folder in the app's external files
 * directory, batching them in memory first. write queues each message onto writeExecutor. There it
 * is added to buffer, which is flushed to writeLog once it holds 1024 characters or after a 5 s
 * quiet period timed on the main looper. writeLog creates the folder on first use and loads
 * existing file names, oldest first, into pendingFiles. It then appends to today's file and prunes
 * the oldest files by count and total size. Within this class, buffer and pendingFiles are only
 * touched inside tasks submitted to writeExecutor.
 */
package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import app.logging.ExecutorFactory;

public class FileLogger implements LogWriter {

    /**
     * Gives each day's file its name (date text plus fileSuffix) and parses names back when
     * sorting. It is static and shared by every instance. Each constructor sets its time zone to
     * Asia/Shanghai, so the day boundary follows that zone, not the device's.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final String TAG = "PrintLog";
    public Context context;
    /**
     * truncateFile, removeOldestLog and totalLogSize hard-code "printlog" rather than reading this
     * field, so the two have to stay equal.
     */
    public String logDir = "printlog";
    public String fileSuffix = ".log";
    /**
     * Holds file names, not paths, in the order they are to be removed, with the oldest at the
     * head. It is filled by loadLogFiles and by each newly created file.
     */
    public LinkedList<String> pendingFiles = new LinkedList<>();
    /**
     * Each flush swaps this for a fresh StringBuffer after reading it.
     */
    public StringBuffer buffer = new StringBuffer();

    public ExecutorService writeExecutor = ExecutorFactory.newExecutor("file-log");

    /**
     * Becomes true after the first writeLog that both creates the folder and loads existing names.
     * Until then, every writeLog retries both steps.
     */
    public boolean dirReady = false;
    /**
     * Used only as the 5 s idle timer for buffers below 1024 characters.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public FileLogger(Context context) {
        this.context = context;
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Throws synchronously for a null or empty message, or for one of 1 << 20 = 1,048,576
     * characters or more. Otherwise it returns at once, and the append happens later on the
     * executor.
     */
    @Override
    public void write(String level, final String message) throws IllegalArgumentException {
        if (TextUtils.isEmpty(message)) {
            Log.w(TAG, "log content is empty");
            throw new IllegalArgumentException("log content is empty");
        }

        if (message.length() >= 1L << 20) {
            Log.w(TAG, "log content is larger than limit(1M bytes)");
            throw new IllegalArgumentException("log content is larger than limit(1M bytes)");
        }

        writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                buffer.append(message).append("\n");
                // At 1024 characters or more, the text is taken and a separate flush task is
                // queued. Any idle timer already posted is left in place and will later flush
                // whatever has piled up since.
                if (buffer.length() >= 1024) {
                    final String text = buffer.toString();
                    buffer = new StringBuffer();
                    writeExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (!writeLog(text)) {
                                Log.w(TAG, "write log to file failed");
                            }
                        }
                    });
                } else {
                    // To avoid logs just stay at buffer
                    handler.removeCallbacksAndMessages(null);
                    // Every short message cancels all pending callbacks on this handler and
                    // restarts the 5000 ms timer, so this flush is queued to the executor only
                    // after 5 s with no new message.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // The buffer is read when this task runs, not when the timer
                                    // was set. An empty buffer still reaches writeLog, which may
                                    // create today's file and still runs pruning.
                                    final String text = buffer.toString();
                                    buffer = new StringBuffer();
                                    if (!writeLog(text)) {
                                        Log.w(TAG, "write log to file failed");
                                    }
                                }
                            });
                        }
                    }, 5000);
                }
            }
        });
    }


    /**
     * Returns true when <external files dir>/printlog exists or was just created. Returns false
     * when the external files directory is null or mkdirs fails.
     */
    public final boolean ensureLogDir() {
        File logDir = context.getExternalFilesDir(null);
        if (logDir == null) {
            Log.w(TAG, "external SD card does not exists");
            return false;
        }

        // check if log directory exists
        File saveDir = new File(logDir.getAbsolutePath(), this.logDir);
        if (!saveDir.exists()) {
            // save directory is not exists, then create it
            if (!saveDir.mkdirs()) {
                Log.w(TAG, "create log directory fail");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the file into memory without its first 5,242,880 bytes, deletes it, writes the rest
     * back under the same name and appends the name to the tail of pendingFiles. For example, for
     * a 7,340,032-byte file, skip moves 5,242,880 bytes, so remaining is 2,097,152 bytes of the
     * newest content. A file under 5 MB ends up empty. It returns false on any IOException or
     * failed delete.
     */
    public final boolean truncateFile(String file) {
        File saveDir = context.getExternalFilesDir(null);
        if (saveDir == null) {
            return false;
        }

        File logFile = new File(new File(saveDir, "printlog"), file);
        try {
            long logFileSize = logFile.length();
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(logFile));
            ByteBuffer byteBuffer;
            try {
                // keep only what follows the first 5 MB
                int remaining = (int) (logFileSize - bis.skip(5242880L));
                byteBuffer = ByteBuffer.allocate(remaining);
                byte[] current = new byte[remaining];
                int bytesReceived;
                while ((bytesReceived = bis.read(current)) != -1) {
                    byteBuffer.put(current, 0, bytesReceived);
                }
            } finally {
                bis.close();
            }
            if (!logFile.delete()) {
                return false;
            }
            saveDir = context.getExternalFilesDir(null);
            if (saveDir == null) {
                return false;
            }
            logFile = new File(new File(saveDir, "printlog"), file);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logFile));
            try {
                bos.write(byteBuffer.array());
            } finally {
                bos.close();
            }

            // put back to end of list
            pendingFiles.add(logFile.getName());
            return true;
        } catch (IOException ignore) {
            return false;
        }
    }

    /**
     * Pops the oldest name. If that was the only entry, the file is truncated rather than deleted
     * so current logs survive, and a failed truncation puts the name back at the head. Otherwise
     * the file is deleted, and a file that is already gone counts as removed. When storage is
     * unavailable, it returns false with the name already dropped from the list.
     */
    public final boolean removeOldestLog() {
        String oldestLogFile = pendingFiles.poll();
        if (TextUtils.isEmpty(oldestLogFile)) {
            return false;
        }

        if (pendingFiles.size() == 0) {
            // only one log file is left: truncate it instead of deleting it
            if (truncateFile(oldestLogFile)) {
                return true;
            }
            pendingFiles.addFirst(oldestLogFile);
            return false;
        }

        File saveDir = context.getExternalFilesDir(null);
        if (saveDir == null) {
            return false;
        }

        File logFile = new File(new File(saveDir, "printlog"), oldestLogFile);
        if (!logFile.exists()) {
            return true;
        }
        return logFile.delete();
    }

    public final int pendingCount() {
        return pendingFiles.size();
    }

    /**
     * Counts every file ending in ".log" in the folder, whether or not it is listed in
     * pendingFiles. Returns 0 when storage or the folder is missing, or when the path is not a
     * directory.
     */
    public final long totalLogSize() {
        File logDir = context.getExternalFilesDir(null);
        if (logDir == null) {
            return 0;
        }

        File dir = new File(logDir, "printlog");
        if (!dir.exists()) {
            return 0;
        }

        if (!dir.isDirectory()) {
            return 0;
        }

        File[] logFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });

        long totalSize = 0;
        for (File file : logFiles) {
            totalSize += file.length();
        }

        return totalSize;
    }

    /**
     * Lists the files ending in fileSuffix and sorts them by the date parsed from the name before
     * its last dot, oldest first. It then appends them to pendingFiles. A name that fails to parse
     * makes the comparator return -1, so its position does not follow its date.
     */
    public final void loadLogFiles() {
        File logDir = context.getExternalFilesDir(null);
        // this is null-protect
        if (logDir == null) {
            return;
        }

        File saveDir = new File(logDir, this.logDir);
        if (!saveDir.exists()) {
            return;
        }

        String[] logFiles = saveDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(fileSuffix);
            }
        });

        Arrays.sort(logFiles, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    String aName = a.substring(0, a.lastIndexOf('.'));
                    String bName = b.substring(0, b.lastIndexOf('.'));
                    Date aDate = dateFormat.parse(aName);
                    Date bDate = dateFormat.parse(bName);
                    if (aDate.before(bDate)) {
                        return -1;
                    } else if (aDate.equals(bDate)) {
                        return 0;
                    } else if (aDate.after(bDate)) {
                        return 1;
                    }
                } catch (ParseException ignore) {
                    Log.w(TAG, "log file format fail");
                }

                return -1;
            }
        });

        pendingFiles.addAll(Arrays.asList(logFiles));
    }

    /**
     * Returns false, before any pruning, when the folder cannot be prepared or today's file cannot
     * be created or written. Otherwise it returns true after pruning, even when pruning stopped
     * early.
     */
    public final boolean writeLog(String text) {
        if (!dirReady) {
            if (ensureLogDir()) {
                loadLogFiles();
                dirReady = true;
            }
        }
        if (!dirReady) {
            return false;
        }
        Date time = new Date();
        String dateText = dateFormat.format(time);
        File logDir = context.getExternalFilesDir(null);
        if (logDir == null) {
            return false;
        }

        File saveDir = new File(logDir.getAbsolutePath(), this.logDir);
        File logFile = new File(saveDir.toString(), dateText + fileSuffix);
        // Only a newly created file is added to pendingFiles. An existing file for today is taken
        // to be listed already by loadLogFiles.
        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    Log.w(TAG, "create log file fail");
                    return false;
                }
            } catch (IOException e) {
                Log.w(TAG, "create log file fail");
                return false;
            }

            // put to list
            pendingFiles.add(logFile.getName());
        }

        try {
            // The FileWriter is opened in append mode. Closing bw flushes the text and closes fw,
            // so the close in finally matters only when write throws.
            FileWriter fw = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(text);
                bw.close();
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "write log fail");
            return false;
        }

        // Prunes after every write until there are at most 5 files and at most 10 << 20 =
        // 10,485,760 bytes. Each pass tries removeOldestLog up to 3 times, sleeping 1000 ms after
        // each failure, and the outer loop repeats while either limit is exceeded, stopping when a
        // pass removes nothing, holding the executor thread meanwhile.
        while (pendingCount() > 5 || totalLogSize() > 10 << 20) {
            boolean removed = false;
            for (int i = 0; i < 3; i++) {
                // With a single file, removeOldestLog truncates it, so one 12,582,912-byte file
                // becomes 7,340,032 bytes. That is under 10,485,760, so the loop ends.
                if (removeOldestLog()) {
                    removed = true;
                    break;
                }
                SystemClock.sleep(1000);
            }
            if (!removed) {
                break;
            }
        }
        return true;
    }
}
