/*
 * Downloads a zip archive over HTTP on a background AsyncTask, writes it under external storage,
 * unpacks its entries into the same folder and then deletes the archive, reporting state through
 * static fields of Variables. doInBackground does the network check, the transfer and the
 * unpacking. The Handler posts the offline toast back to the thread that built the task.
 * Afterwards onCancelled or onPostExecute resets the shared counters; on success onPostExecute
 * also deletes the archive and shows a message. Variables.closer lets other code stop a transfer
 * between chunks, and the finally block resets it to false on every exit.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileManagerOther {
    private static final String TAG = "FileManagerOther";
    /**
     * Shows the no-network message centered; it needs a thread with a Looper, so doInBackground
     * posts it through the Handler instead of calling it directly.
     */
    public static void toaster(Context context){
        Toast toast = Toast.makeText(context, "No network connection. Please check your mobile internet.",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Returns true only when an active network exists and is connected; a null NetworkInfo, as
     * when no network is active, counts as offline.
     */
    private static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Takes the archive URL as params[0] and always finishes with a null result; progress is also
     * mirrored into Variables.otherProgress.
     */
    public static class DownloadFileAsync extends AsyncTask<String, String, String> {
        private InputStream input;
        private OutputStream output;
        boolean running = true;
        private File file;
        private HttpURLConnection mHttpURLConnection;
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private ElementList elementList;
        private File dir = null;
        private String fileName = null;
        private String fileExt;
        private String[] savedPaths = null;
        /**
         * Built with the no-argument constructor, so it posts to the Looper of the thread that
         * creates the task; creating the task on the main thread lets the offline toast show.
         */
        private Handler handler = new Handler();

        private boolean ready = true;

        public DownloadFileAsync(Context context, ElementList elementList) {
            this.context = context;
            this.elementList = elementList;

        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                Log.d(TAG, "doInBackground: URL " + url);

                if (isOnline(context)) {
                    mHttpURLConnection = (HttpURLConnection) url.openConnection();

                    mHttpURLConnection.setRequestMethod("GET");
                    // Connection: close asks the server not to keep the socket alive; the 10 s
                    // connect and 30 s read timeouts make a stalled server throw, and the outer
                    // catch turns that into cancellation.
                    mHttpURLConnection.setRequestProperty("Connection", "close");
                    mHttpURLConnection.setConnectTimeout(10000);
                    mHttpURLConnection.setReadTimeout(30000);
                    mHttpURLConnection.setInstanceFollowRedirects(true);
                    mHttpURLConnection.setUseCaches(false);
                    mHttpURLConnection.setDoInput(true);
                    mHttpURLConnection.connect();


                    // Any HTTP status of 400 or above sets otherAborted to 1 and throws. The outer
                    // catch cancels the task so that onCancelled frees the card, and finally
                    // disconnects.
                    if (mHttpURLConnection.getResponseCode() >= 400) {

                        Log.d("ANDRO_ASYNC", "error: " + mHttpURLConnection.getResponseCode());
                        Variables.otherAborted = 1;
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
                    Variables.otherAborted = 0;
                    Variables.otherRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.otherProgress = 0;
                    // The user is told, and the task ends as cancelled through the catch below.
                    handler.post(new Runnable() {
                        public void run() {
                            toaster(context);
                        }
                    });
                    throw new Exception();
                }

                // getContentLength gives -1 when the server sends no length; the value is used
                // only as the divisor for progress.
                long lenghtOfFile = mHttpURLConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                input = new BufferedInputStream(mHttpURLConnection.getInputStream());

                String s = url.getPath();
                // For a URL path such as /files/pack.zip, fileExt becomes zip; the extension comes
                // from the URL, not from the response headers.
                fileExt = s.substring(s.lastIndexOf('.') + 1);

                // With a saved name of mod the file becomes mod.zip; an empty saved name keeps the
                // URL's last segment, pack.zip.
                if (!elementList.getNameSavedFile().equals("")) {
                    fileName = elementList.getNameSavedFile() + "." + fileExt;
                } else
                    fileName = s.substring(s.lastIndexOf('/') + 1);

                Log.d(TAG, "doInBackground: Externsion File " + fileExt);

                File sdcard = Environment.getExternalStorageDirectory();
                // getPathSavedFile is appended to the storage root without a separator, so it
                // needs its own leading slash; mkdirs creates missing parents and its result is
                // not checked.
                dir = new File(sdcard.getAbsolutePath() + elementList.getPathSavedFile());
                dir.mkdirs();

                file = new File(dir, fileName);

                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                try {
                    while (true) {
                        int bytesRead = input.read(data);

                        // Checking isCancelled before each chunk stops the copy soon after a
                        // cancel from another thread, reading at most one more 1024-byte block.
                        if (bytesRead == -1 || isCancelled())
                            break;

                        total += bytesRead;
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) (total * 100 / lenghtOfFile));
                        // With 512000 of 1024000 bytes read this stores 50; the product is
                        // computed on longs, so large files do not overflow it.
                        Variables.otherProgress = (100 * total) / lenghtOfFile;
                        Log.d(TAG, "PROGRESS PRGG " + Variables.otherProgress);
                        Variables.otherRunning = 1;

                        // writing data to file.
                        output.write(data, 0, bytesRead);
                        // closer is polled only after the chunk is written, so a stop request
                        // leaves a partial file, which the cleanup branch below deletes.
                        if (Variables.closer) {
                            Log.d(TAG, "closer " + Variables.closer);
                            Log.d(TAG, "closer break");
                            break;
                        }
                    }
                } catch (Exception e) {
                    // a read or write error ends the download loop as cancelled, so the
                    // incomplete archive is deleted below instead of unpacked
                    cancel(false);
                }

                // Unpacking needs both an uncancelled loop and no stop request; otherwise the else
                // branch deletes the partial archive and releases the connection and streams.
                if (!isCancelled() && !Variables.closer) {
                    Log.d(TAG, "zis begin");
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
                    Log.d(TAG, "zis in stream");

                    ZipEntry zipEntry;


                    byte[] buffer = new byte[1024];


                    zipEntry = zis.getNextEntry();
                    // A body that is no zip archive, such as a web page, has no first entry.
                    if (zipEntry == null) {
                        zis.close();
                        throw new IOException("No zip entries in " + fileName);
                    }

                    while (zipEntry != null && !isCancelled()) {

                        Log.d(TAG, "zipEntry != null");

                        // Entry names are joined to dir, so an entry sub/a.png lands in
                        // dir/sub/a.png.
                        String filePath = dir + "/" + zipEntry.getName();

                        File newFile = new File(filePath);

                        // skip entries that would land outside the target folder
                        if (!newFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                            // An entry named ../../x.txt resolves above dir and is skipped; the
                            // trailing separator in the check also keeps a sibling folder such as
                            // dir2 from matching dir.
                            zis.closeEntry();
                            zipEntry = zis.getNextEntry();
                            continue;
                        }

                        if (!zipEntry.isDirectory()) {
                            Log.d(TAG, "! zipEntry.isDirectory()");
                            // The entry's folder is made here, as an archive need not list
                            // directory entries for it.
                            newFile.getParentFile().mkdirs();
                            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

                            while (true) {
                                int len = zis.read(buffer);
                                // read returns -1 at the end of the current entry, and len <= 0
                                // also stops on a zero-length read.
                                if (len <= 0) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.close();
                        } else {
                            Log.d(TAG, "zipEntry.isDirectory()");
                            newFile.mkdirs();
                        }
                        // closeEntry then getNextEntry moves to the next entry; a cancel during
                        // the loop ends it early and keeps the files already extracted.
                        zis.closeEntry();
                        zipEntry = zis.getNextEntry();
                    }
                    zis.close();

                    savedPaths = new String[1];
                    // Only the archive path is given to the media scanner, not the unpacked files,
                    // and the scan callback does nothing.
                    savedPaths[0] = file.toString();
                    MediaScannerConnection.scanFile(context, savedPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });


                    // Sends a DownloadFile event carrying the saved file name through
                    // Helper.sendEventFireBase, reached only after a complete unpack.
                    Helper.sendEventFireBase(context, context.getPackageName(), "DownloadFile", fileName);
                } else {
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
                    // A stop through closer does not cancel the task, so the counters are reset
                    // here, and onPostExecute later finds the archive already deleted and does
                    // nothing.
                    Variables.otherAborted = 0;
                    Variables.otherRunning = 0;
                    Variables.downloadRunning = 0;
                    Variables.otherProgress = 0;
                }

            } catch (Exception e) {
                // any failure ends the task as cancelled; cleanup runs below
                cancel(false);
            }finally {
                Log.d(TAG, "finally");
                // Clearing closer here makes a stop request apply only to the download running
                // when it was set.
                Variables.closer = false;
                if (isCancelled()) {
                    Log.d(TAG, "isCancelled finally");
                }

                // Disconnecting and closing again here covers paths that threw before the else
                // branch, such as a failed unzip, so they still release the connection and
                // streams.
                try {
                    Log.d(TAG, "mHttpURLConnection.disc_starter");
                    if (mHttpURLConnection != null) {
                        mHttpURLConnection.disconnect();
                    }
                    Log.d(TAG, "mHttpURLConnection.disc_finished");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    if (input != null) {
                        Log.d(TAG, "input closing");
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        Log.d(TAG, "output flushing");
                        output.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        Log.d(TAG, "output closing");
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "to return");
            }

            Log.d(TAG, "to return null");
            return null;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }




        @Override
        protected void onCancelled() {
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

            Variables.otherAborted = 0;
            Variables.otherRunning = 0;
            Variables.downloadRunning = 0;
            Variables.otherProgress = 0;
            Variables.closer = false;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String temp) {

            if (file != null && file.exists()) {
                if (file.delete()) {
                    // otherAborted is 1 only after an HTTP error status. In that case the counters
                    // are reset without the success message.
                    if (Variables.otherAborted >= 1) {
                        Variables.otherAborted = 0;
                        Variables.otherRunning = 0;
                        Variables.downloadRunning = 0;
                        Variables.otherProgress = 0;
                        Log.d("vihod ", String.valueOf(Variables.otherAborted));
                    } else {
                        Toast toast = Toast.makeText(context, "Successfully saved to path " + elementList.getPathSavedFile(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
                        toast.show();
                        Variables.otherAborted = 0;
                        Variables.otherRunning = 0;
                        Variables.downloadRunning = 0;
                        Variables.otherProgress = 0;
                        Log.d("PPP=0", String.valueOf(Variables.downloadRunning));
                        Log.d("after del PRG ", String.valueOf(Variables.otherRunning));
                        Log.d(TAG, "downloadComplete: " + file.getName() + " deleted");
                    }
                }
            }
        }
    }
}
