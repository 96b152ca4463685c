package com.ralberel.packages.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ralberel.packages.elements.ElementList;

import java.io.File;

/**
 * Clears an element's download folder before new content is unpacked into it.
 */
public class DelManager {
    private static final String TAG = "DelManager";

    /**
     * Empties external storage + the element's save path, keeping the folder itself. Runs on the
     * same serial executor as the downloads, so a download started after it finds the folder
     * empty.
     */
    public static class DeleteCache extends AsyncTask<Void, Void, Void> {
        private final ElementList elementList;

        public DeleteCache(Context context, ElementList elementList) {
            this.elementList = elementList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without a save path the folder would be the storage root, which is never emptied.
            if (elementList.getPathSavedFile().equals("")) {
                return null;
            }
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + elementList.getPathSavedFile());
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
            Log.d(TAG, "DeleteCache: emptied " + dir);
            return null;
        }

        private static void deleteRecursive(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
            if (!file.delete()) {
                Log.d(TAG, "DeleteCache: can't delete " + file);
            }
        }
    }
}
