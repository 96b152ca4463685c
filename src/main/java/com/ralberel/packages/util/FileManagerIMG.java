/*
 * Downloads an archive over HTTP in the background, unpacks it next to itself on external storage,
 * and passes up to two of the unpacked paths to ImgInstaller along with the game's gta3.img path.
 * isOnline gates the request. DownloadFileAsync then streams the body to a file, mirrors the
 * percentage into Variables.imgProgress, extracts the entries and leaves a status text in
 * Variables.img. The running, progress and abort counters and the closer stop request are static
 * Variables fields, which the stop, failure and completion paths reset to zero. A normal end
 * deletes the archive and shows the status in onPostExecute; failures cancel the task, so
 * onCancelled runs instead.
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
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManagerIMG {
    private static final String TAG = "FileManagerIMG";

    /**
     * Returns true only when ConnectivityManager reports an active network that is connected. With
     * no active network, getActiveNetworkInfo gives null, and the result is false.
     */
    static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * One download per instance, because an AsyncTask executes only once. For that reason the path
     * fields below start as null for each download.
     */
    public static class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Context used for the connectivity check, toasts, the media scan and the event call. The
         * lint warning is suppressed because the task holds it for the whole download.
         */
        @SuppressLint("StaticFieldLeak")
        public Context context;
        /**
         * The connection and both streams are fields so that the finally block, the stop branch
         * and onCancelled can all disconnect and close them.
         */
        private HttpURLConnection mHttpURLConnection;
        private InputStream input;
        private OutputStream output;
        private RandomAccessFile rnd;

        private File file;
        private String fileExt;
        boolean enabled = true;
        private File dir = null;
        private String fileName = null;
        private String[] scanFiles = null;
        private ElementList elementList;

        /**
         * Created with the no-argument constructor, so it is bound to the looper of the thread
         * that builds the task. Posting to it from doInBackground runs the toast on that thread.
         */
        private Handler handler = new Handler();
        private int counts;
        //Переменные для установки модов
        String firstExtractedPath;
        /**
         * Only the first entry's path stays in firstExtractedPath; every later entry overwrites
         * this one. For entries a, b and c, first is dir/a and second ends as dir/c.
         */
        String secondExtractedPath;
        /**
         * Set in doInBackground from the external storage root. Both installer calls use it.
         */
        String gta3ImgPath;
        private String extraPath;

        /**
         * elementList supplies the saved file name and the storage-relative folder used in
         * doInBackground.
         */
        public DownloadFileAsync(Context context, ElementList elementList) {
            this.context = context;
            this.elementList = elementList;
        }

        //Начала загрузки
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Основной код загрузки
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                Log.d(TAG, "doInBackground: URL " + url);
                // The connection is opened only when a network is up. Otherwise the else branch
                // resets the counters and fails the task.
                if (isOnline(context)) {
                    mHttpURLConnection = (HttpURLConnection) url.openConnection();
                    mHttpURLConnection.setRequestMethod("GET");
                    // A connect timeout of 10 s and a read timeout of 30 s; either one throws into
                    // the catch, which cancels the task.
                    mHttpURLConnection.setConnectTimeout(10000);
                    mHttpURLConnection.setReadTimeout(30000);
                    mHttpURLConnection.setInstanceFollowRedirects(true);
                    mHttpURLConnection.setUseCaches(false);
                    mHttpURLConnection.setDoInput(true);
                    mHttpURLConnection.connect();
                    int responseCode = mHttpURLConnection.getResponseCode();

                    // Codes of 400 and above set imgAborted to 1 and throw into the catch below,
                    // which cancels the task so that onCancelled frees the card. finally still
                    // runs.
                    if (responseCode >= 400) {
                        Variables.imgAborted = 1;
                        throw new Exception();
                    }
                } else {
                    try {
                        Log.d(TAG, "mHttpURLConnection.disc_starter");
                        if (mHttpURLConnection != null) {
                            mHttpURLConnection = null;
                        }
                        Log.d(TAG, "mHttpURLConnection.disc_finished");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Variables.imgAborted = 0;
                    Variables.imgRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.imgProgress = 0;
                    // The user is told, and the task ends as cancelled through the catch below.
                    handler.post(new Runnable() {
                        public void run() {
                            FileManager.toaster(context);
                        }
                    });
                    throw new Exception();
                }
                // Returns -1 when the server sends no length. It is used as the divisor for every
                // progress value below.
                int lenghtOfFile = mHttpURLConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                input = new BufferedInputStream(mHttpURLConnection.getInputStream());

                String filepath = url.getPath();
                // Everything after the last dot of the URL path. For /mods/car.zip that is zip; a
                // path with no dot yields the whole path, since lastIndexOf gives -1.
                fileExt = filepath.substring(filepath.lastIndexOf('.') + 1);

                // A non-empty saved name gets the URL's extension, so the name skin turns
                // /mods/car.zip into skin.zip. An empty saved name keeps car.zip.
                if (!elementList.getNameSavedFile().equals("")) {
                    fileName = elementList.getNameSavedFile() + "." + fileExt;
                } else {
                    fileName = filepath.substring(filepath.lastIndexOf('/') + 1);
                }
                Log.d(TAG, "doInBackground: Externsion File " + fileExt);

                File SDCardRoot = Environment.getExternalStorageDirectory();
                gta3ImgPath = SDCardRoot.getAbsolutePath() + "/Android/data/com.rockstargames.gtasa/files/texdb/gta3.img";

                // The target folder is the storage root plus the element's relative path. The
                // result of mkdirs is ignored; if the folder cannot exist, the FileOutputStream
                // constructor throws into the catch.
                dir = new File(SDCardRoot.getAbsolutePath() + elementList.getPathSavedFile());
                dir.mkdirs();
                file = new File(dir, fileName);
                output = new FileOutputStream(file);

                // Used for both the download and the unzip loops.
                byte[] data = new byte[1024];
                long total = 0;
                //Чтение из буфера
                while (true) {
                    int count = input.read(data);
                    // Stops at end of stream or as soon as the task is cancelled from outside.
                    if (count != -1 && !isCancelled()) {
                        total += count;
                        // The multiplication comes before the division so integer math keeps
                        // precision. With 2048000 bytes expected and 1024000 read, this gives 50.
                        // A content length of 0 throws ArithmeticException, which the catch turns
                        // into a cancel.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        Variables.imgProgress = (total * 100) / lenghtOfFile;
                        Log.d(TAG, "PROGRESS PRGG " + Variables.imgProgress);
                        Variables.imgRunning = 1;
                        output.write(data, 0, count);
                        // Checked after the write, so the chunk just read is still written before
                        // the loop stops.
                        if (Variables.closer) {
                            Log.d(TAG, "closer " + Variables.closer);
                            Log.d(TAG, "closer break");
                            break;
                        }
                    } else {
                        break;
                    }
                }

                //Разархивация
                if (!isCancelled() && !Variables.closer) {
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
                    String dirCanonicalPath = dir.getCanonicalPath();
                    ZipEntry ze = zis.getNextEntry();
                    // A body that is no zip archive, such as a web page, has no first entry.
                    if (ze == null) {
                        zis.close();
                        throw new IOException("No zip entries in " + fileName);
                    }
                    while (ze != null) {
                        String filename = dir + "/" + ze.getName();
                        // Each entry is resolved to a canonical path and must be the folder itself
                        // or lie inside it. An entry named ../x resolves to the parent folder and
                        // aborts the whole extraction through the catch; entries written before it
                        // stay on disk.
                        String entryCanonicalPath = new File(filename).getCanonicalPath();
                        if (!entryCanonicalPath.equals(dirCanonicalPath)
                                && !entryCanonicalPath.startsWith(dirCanonicalPath + File.separator)) {
                            zis.close();
                            throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
                        }
                        if (firstExtractedPath != null) {
                            Log.d(TAG, "moma!=null ");
                            secondExtractedPath = filename;
                        } else {
                            Log.d(TAG, "moma!=null else");
                            firstExtractedPath = filename;
                        }
                        File fmd = new File(filename);
                        // File entries get their parent folders created first, because archives
                        // may list a file before, or without, its directory entry. Directory
                        // entries only create the folder.
                        if (!ze.isDirectory()) {
                            fmd.getParentFile().mkdirs();
                            FileOutputStream fout = new FileOutputStream(filename);
                            Log.d(TAG, "filename " + filename);
                            int lenposkle;
                            // Reads the current entry until the stream returns 0 or less, at which
                            // point the entry is exhausted.
                            while ((lenposkle = zis.read(data)) > 0) {
                                Log.d(TAG, "lendo= " + lenposkle);
                                fout.write(data, 0, lenposkle);
                                Log.d(TAG, "lenposkle= " + lenposkle);
                            }
                            fout.close();
                        } else {
                            fmd.mkdirs();
                        }
                        zis.closeEntry();
                        System.out.println("zis.closeEntry");
                        ze = zis.getNextEntry();
                    }
                    zis.close();
                    System.out.println("zis.close");
                    try {
                        Log.d(TAG, "moma " + firstExtractedPath);
                        Log.d(TAG, "moma2 " + secondExtractedPath);

                        File sa = new File(gta3ImgPath);
                        if (sa.exists()) {
                            // The first extracted path is handed over only when gta3.img exists.
                            // Otherwise the message set here is what onPostExecute later shows.
                            // A found archive restores the success message an earlier run may
                            // have replaced.
                            Variables.img = "Installed to a gta3.img";
                            // The only checked exception this try can raise comes from the
                            // ImgInstaller constructor. That is why the catch below maps an
                            // install failure to the not-found text.
                            new ImgInstaller(gta3ImgPath, firstExtractedPath, extraPath);
                        } else {
                            Variables.img = "File gta3.img not found.";
                        }
                    } catch (IOException e) {
                        Variables.img = "File gta3.img not found.";
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "isCancelled_IMG");

                    try {
                        if (file != null) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error deleting file");
                    }
                    try {
                        Log.d(TAG, "mHttpURLConnection.disc_starter");
                        if (mHttpURLConnection != null) {
                            mHttpURLConnection.disconnect();
                        }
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
                    Variables.imgAborted = 0;
                    Variables.imgRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.imgProgress = 0;
                    // Returning here still runs the finally block, which clears closer.
                    return null;
                }

                // Scans the archive's own path; the completion listener does nothing.
                scanFiles = new String[]{file.toString()};
                MediaScannerConnection.scanFile(
                        context,
                        scanFiles,
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        }
                );
                // Reports the download with the package name, the event name DownloadFile and the
                // saved file name.
                Helper.sendEventFireBase(context, context.getPackageName(), "DownloadFile", fileName);
            } catch (Exception e) {
                // errors end the download as cancelled; cleanup happens in finally
                cancel(false);
            } finally {
                Log.d(TAG, "finally");
                // Cleared on every exit, so that the next download is not stopped at its first
                // chunk by a leftover request.
                Variables.closer = false;
                try {
                    // This runs in finally, so it is reached after the try returns or throws. It
                    // skips the install whenever Variables.img holds the not-found message, or
                    // when a failure cancelled the task with the last entry perhaps half written.
                    if (secondExtractedPath != null && !isCancelled()) {
                        if (!Variables.img.equals("File gta3.img not found.")) {
                            Log.d(TAG, "moma2 installing next dff");
                            // With a single entry, secondExtractedPath stays null and this second
                            // install is skipped.
                            new ImgInstaller(gta3ImgPath, secondExtractedPath, extraPath);
                        } else {
                            Log.d(TAG, "moma2 installing fail");
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "moma2 installing fail");
                }
                Log.d(TAG, "potoki off ");
                // The streams may already be closed by the stop branch. Each close is in its own
                // try, so one failure does not skip the others.
                try {
                    Log.d(TAG, "mHttpURLConnection.disc_starter");
                    if (mHttpURLConnection != null) {
                        mHttpURLConnection.disconnect();
                    }
                    Log.d(TAG, "mHttpURLConnection.disc_finished");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        output.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The result is not used by onPostExecute.
            return null;
        }

        /**
         * The percentages sent through publishProgress are dropped here; the same value is kept in
         * Variables.imgProgress.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread after doInBackground returns, in place of onPostExecute,
            // whenever the task was cancelled, including by the catch in doInBackground. It
            // repeats the stream cleanup and also clears closer.
            super.onCancelled();
            Log.d(TAG, "onCancelled");
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Variables.imgAborted = 0;
            Variables.imgRunning = 0;
            Variables.downloadRunning = 0;
            Variables.imgProgress = 0;
            Variables.closer = false;
        }

        /**
         * The toast appears only if the archive still existed and was deleted now, and imgAborted
         * is below 1. Both branches reset the counters.
         */
        @Override
        protected void onPostExecute(String result) {
            final File myFile = file;
            // The delete is tried only for an existing file, and the short-circuit keeps null
            // safe. After a closer stop the file is already gone, so nothing is shown and the
            // counters, which the stop branch reset, are left alone.
            if (myFile != null && myFile.exists() && file.delete()) {
                if (Variables.imgAborted >= 1) {
                    Variables.imgAborted = 0;
                    Variables.imgRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.imgProgress = 0;
                } else {
                    // Shows whichever text doInBackground left in Variables.img: the installed
                    // message or the not-found message.
                    Toast toast = Toast.makeText(context, Variables.img, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Variables.imgAborted = 0;
                    Variables.imgRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.imgProgress = 0;
                    Log.d("PPP=0", String.valueOf(Variables.downloadRunning));
                    Log.d("after del PRG ", String.valueOf(Variables.imgRunning));
                    Log.d(TAG, "downloadComplete: " + file.getName() + " deleted");
                }
            }
        }
    }
}
