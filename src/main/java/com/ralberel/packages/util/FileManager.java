/*
 * Downloads a zip archive over HTTP into a folder on external storage, unpacks it there, and then
 * removes the archive. doInBackground checks connectivity, opens a GET request, and streams the
 * body into a file named from the ElementList or the URL path. While copying, it writes percent
 * progress into shared Variables fields. If the copy finishes uncancelled, it extracts each entry,
 * skipping entries that resolve outside the folder, then starts a media scan and sends an event.
 * Errors go through cancel(false), so onCancelled resets the shared counters, while onPostExecute
 * deletes the archive and shows a toast.
 */
package com.ralberel.packages.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.ralberel.packages.elements.ElementList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManager {

    /**
     * Tag used by most of the log calls in this class; a few calls use their own literal tags.
     */
    private static final String TAG = "FileManager";
    /**
     * Shows a centred short toast for a missing connection; doInBackground posts this through its
     * handler rather than calling it on the background thread.
     */
    public static void toaster(Context context) {
        Toast toast = Toast.makeText(context, "No network connection. Please check your mobile internet.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Проверяем подключение к инету
     */
    private static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active, so the null test below
        // reports that case as offline.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Takes the URL as its first execute argument, and only that one is read. Progress arrives as
     * percent strings and the result is always null.
     */
    public static class DownloadFileAsync extends AsyncTask<String, String, String> {

        boolean enabled = true;
        /**
         * dir and fileName are filled in doInBackground once the URL path is known.
         */
        private File dir = null;
        private String fileName = null;
        private String fileExt;
        /**
         * Kept as a field so the cancel branch and onPostExecute can delete the same archive.
         */
        private File file;

        @SuppressLint("StaticFieldLeak")
        private Context context;
        /**
         * Supplies the optional saved file name and the folder path below external storage.
         */
        private ElementList elementList;

        private String[] scanPaths = null;

        /**
         * A no-argument Handler binds to the looper of the thread that constructs the task, so the
         * task must be built on a looper thread for the posted toast to run there.
         */
        private Handler handler = new Handler();
        private boolean active = true;

        /**
         * Streams and connection are fields so that the finally block and onCancelled can close
         * them whatever step failed.
         */
        private OutputStream output;
        private InputStream input;
        private HttpURLConnection mHttpURLConnection;

        public DownloadFileAsync(Context context, ElementList elementList) {
            this.context = context;
            this.elementList = elementList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // A malformed URL throws here and ends in the outer catch, which cancels the task.
                URL url = new URL(aurl[0]);

                Log.d(TAG, "doInBackground: URL " + url);

                if (isOnline(context)) {
                    mHttpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    mHttpURLConnection.setRequestMethod("GET");
                    // Ten seconds to connect and thirty seconds of read silence; a read timeout
                    // surfaces inside the copy loop's catch.
                    mHttpURLConnection.setConnectTimeout(10000);
                    mHttpURLConnection.setReadTimeout(30000);
                    mHttpURLConnection.setInstanceFollowRedirects(true);
                    mHttpURLConnection.setUseCaches(false);
                    mHttpURLConnection.setDoInput(true);
                    mHttpURLConnection.connect();
                    // Statuses of 400 and above abort through the outer catch, which cancels the
                    // task: onCancelled then resets the counters and the card gets its own button
                    // back. The finally block still disconnects and closes the streams.
                    if (mHttpURLConnection.getResponseCode() >= 400) { // по ошибкам
                        Log.d("ANDRO_ASYNC", "error: " + mHttpURLConnection.getResponseCode());
                        Variables.linkAborted = 1;
                        throw new Exception();
                    }
                } else {
                    try {
                        Log.d(TAG, "mHttpURLConnection.disc_starter");
                        if (mHttpURLConnection != null)
                            mHttpURLConnection = null;
                        Log.d(TAG, "mHttpURLConnection.disc_finished");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shared counters are cleared before the toast, so the state shows no download
                    // at all.
                    Variables.linkAborted = 0;
                    Variables.linkRunning = 0L;
                    Variables.downloadRunning = 0;
                    Variables.linkProgress = 0L;
                    // The user is told, and the task ends as cancelled through the catch below.
                    handler.post(new Runnable() {
                        public void run() {
                            toaster(context);
                        }
                    });
                    throw new Exception();
                }

                int count;

                // The length is used as the divisor for the percentage in the copy loop.
                long fileLenght = mHttpURLConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLenght);
                input = new BufferedInputStream(mHttpURLConnection.getInputStream());

                String path = url.getPath();
                // Takes everything after the last dot of the path, e.g. "/files/pack.zip" gives
                // "zip"; with no dot, lastIndexOf is -1 and the whole path is taken.
                fileExt = path.substring(path.lastIndexOf('.') + 1);

                // A non-empty saved name wins, e.g. "icons" plus "zip" gives "icons.zip";
                // otherwise the last path segment, such as "pack.zip", is used as is.
                if (!elementList.getNameSavedFile().equals(""))
                    fileName = elementList.getNameSavedFile() + "." + fileExt;
                else
                    fileName = path.substring(path.lastIndexOf('/') + 1);
                Log.d(TAG, "doInBackground: Externsion File " + fileExt);

                File externalStorageDir = Environment.getExternalStorageDirectory();
                // The folder path is joined by plain string concatenation, so it needs its own
                // leading separator, e.g. "/Packs" under the storage root.
                dir = new File(externalStorageDir.getAbsolutePath() + elementList.getPathSavedFile());
                // The result of mkdirs is not checked; if the folder still is missing, opening the
                // output stream throws and the task is cancelled.
                dir.mkdirs();

                file = new File(dir, fileName);
                output = new FileOutputStream(file);

                // This 1 KB buffer is reused later for extracting entries.
                byte data[] = new byte[1024];

                long total = 0;
                try {
                    while ((count = input.read(data)) != -1) {
                        // Checked before writing, so the chunk just read is dropped; the partial
                        // file is deleted in the branch below.
                        if (isCancelled()) {
                            break;
                        }
                        total += count;
                        // Multiplying before dividing keeps integer precision, e.g. 512000 of
                        // 1024000 bytes gives 51200000 / 1024000 = 50.
                        publishProgress("" + (int) ((total * 100) / fileLenght));
                        Variables.linkProgress = ((total * 100) / fileLenght);
                        Log.d(TAG, "PROGRESS PRGG " + Variables.linkProgress);
                        // Marks a running transfer for as long as chunks keep arriving.
                        Variables.linkRunning = 1L;
                        /***
                         * writing data to file
                         */
                        output.write(data, 0, count);
                        // Checked after the write, so the current chunk is saved before the copy
                        // stops.
                        if (Variables.closer) {
                            Log.d(TAG, "closer " + Variables.closer);
                            Log.d(TAG, "closer break");
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A read timeout or a dropped connection leaves the archive incomplete.
                    cancel(false);
                }
                // Extraction runs only when neither cancellation, a failed read nor the closer
                // flag stopped the copy. Otherwise the partial archive is deleted below.
                if (!isCancelled() && !Variables.closer) {
                    // Extraction reads the archive back from disk rather than from the network
                    // stream.
                    ZipInputStream zipIs = new ZipInputStream(new FileInputStream(file));
                    ZipEntry zipEntry = zipIs.getNextEntry();
                    // A body that is no zip archive, such as a web page, has no first entry.
                    if (zipEntry == null) {
                        zipIs.close();
                        throw new IOException("No zip entries in " + fileName);
                    }

                    while (zipEntry != null) {
                        Log.d(TAG, "zipEntry != null");
                        // The entry name is joined to the folder as text, so a name such as "../x"
                        // would point above it; isInsideDir catches that case.
                        String entryName = dir + "/" + zipEntry.getName();
                        File DirFile = new File(entryName);
                        // Entries that resolve outside the target folder are skipped without
                        // writing anything, and extraction goes on with the next entry.
                        if (!isInsideDir(dir, DirFile)) {
                            Log.d(TAG, "zipEntry outside target folder: " + zipEntry.getName());
                            zipIs.closeEntry();
                            zipEntry = zipIs.getNextEntry();
                            continue;
                        }
                        if (!zipEntry.isDirectory()) {
                            Log.d(TAG, "! zipEntry.isDirectory()");
                            // Parent folders are created here because an archive may list a file
                            // without a separate directory entry for its folder.
                            DirFile.getParentFile().mkdirs();
                            FileOutputStream fout = new FileOutputStream(entryName);
                            while (true) {
                                // read returns -1 at the end of the current entry; a return of 0
                                // also ends this copy.
                                int readBytes = zipIs.read(data);
                                if (readBytes > 0) {
                                    fout.write(data, 0, readBytes);
                                } else {
                                    break;
                                }
                            }
                            fout.close();
                        } else {
                            Log.d(TAG, "zipEntry.isDirectory()");
                            DirFile.mkdirs();
                        }
                        zipIs.closeEntry();
                        zipEntry = zipIs.getNextEntry();
                    }//while
                    zipIs.close();
                    // Only the archive path is handed to the media scanner, not the extracted
                    // files.
                    scanPaths = new String[1];
                    scanPaths[0] = file.toString();
                    MediaScannerConnection.scanFile(context, scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // Reports the download with the final file name.
                    Helper.sendEventFireBase(context, context.getPackageName(), "DownloadFile", fileName);

                } else {
                    // Reached on cancellation or when the closer flag stopped the copy. In the
                    // closer case the task is not cancelled, so onPostExecute still runs, but it
                    // finds the file already gone and shows no toast.
                    Log.d(TAG, "isCancelled");
                    if (file != null) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            Log.d(TAG, "Error deleting file");
                        }
                    }

                    try {
                        Log.d(TAG, "mHttpURLConnection.disc_starter");
                        if (mHttpURLConnection != null)
                            mHttpURLConnection.disconnect();
                        Log.d(TAG, "mHttpURLConnection.disc_finished");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (input != null) {
                        Log.d(TAG, "input closing");
                        input.close();
                    }
                    if (output != null) {
                        Log.d(TAG, "output flushing");
                        output.flush();
                        output.close();
                    }
                    Variables.linkAborted = 0;
                    Variables.linkRunning = 0L;
                    Variables.downloadRunning = 0;
                    Variables.linkProgress = 0L;
                }
            } catch (Exception e) {
                // An error status or a lost connection ends the download as cancelled.
                cancel(false);
            } finally {
                Log.d(TAG, "finally");
                // Cleared on every exit so the next download is not stopped by a leftover flag.
                Variables.closer = false;
                try {
                    Log.d(TAG, "mHttpURLConnection.disc_starter");
                    if (mHttpURLConnection != null)
                        mHttpURLConnection.disconnect();
                    Log.d(TAG, "mHttpURLConnection.disc_finished");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null)
                        output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null and onPostExecute does not read it.
            return null;
        }

        /**
         * Canonical paths resolve ".." parts, and the separator suffix stops a sibling such as
         * /sdcard/Packs2/a from matching base /sdcard/Packs; an IOException here ends in the outer
         * catch.
         */
        private static boolean isInsideDir(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        }

        protected void onProgressUpdate(String... progress) {
            // Progress strings are only logged here; the same percentage is also kept in
            // Variables.linkProgress.
            Log.d(TAG, "progress " + Arrays.toString(progress));
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this on the main thread instead of onPostExecute after cancel; it
            // closes the streams and connection again and clears the shared state.
            super.onCancelled();
            Log.d(TAG, "onCancelled");

            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (output != null)
                    output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mHttpURLConnection != null)
                    mHttpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Variables.linkAborted = 0;
            Variables.linkRunning = 0L;
            Variables.downloadRunning = 0;
            Variables.linkProgress = 0L;

            // The closer flag is cleared here as well as in finally, so a cancelled run leaves it
            // false.
            Variables.closer = false;
        }

        @Override
        protected void onPostExecute(String unused) {
            // This removes the downloaded archive after extraction. The success toast appears only
            // when the delete succeeds and linkAborted is below 1.
            if (file != null && file.exists()) {
                // If the delete fails, nothing below runs, so the shared counters keep their last
                // values.
                boolean deleted = file.delete();
                if (deleted) {
                    if (Variables.linkAborted >= 1) {
                        Variables.linkAborted = 0;
                        Variables.linkRunning = 0L;
                        Variables.downloadRunning = 0;
                        Variables.linkProgress = 0L;
                        Log.d("vihod ", String.valueOf(Variables.linkAborted));
                    } else {
                        // The toast shows the configured folder path, not the name of the file
                        // that was unpacked.
                        Toast toast = Toast.makeText(context, "Successfully saved to path " + elementList.getPathSavedFile(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Variables.linkAborted = 0;
                        Variables.linkRunning = 0L;
                        Variables.downloadRunning = 0;
                        Variables.linkProgress = 0L;

                        Log.d("PPP=0", String.valueOf(Variables.downloadRunning));
                        Log.d("after del PRG ", String.valueOf(Variables.linkRunning));
                        Log.d(TAG, "downloadComplete: " + file.getName() + " deleted");
                    }
                }
            }
        }
    }
}
