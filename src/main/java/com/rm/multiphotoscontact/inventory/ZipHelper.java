/*
 * Zips a directory tree into one archive and unpacks archives into a folder. zip walks the tree
 * through the mutually recursive addDirectory and addEntry, naming each entry by its path from the
 * source folder's own name, and reports progress only for the top-level folder. unzip writes each
 * entry under the target folder, refuses any entry whose canonical path falls outside it, and
 * rethrows IOException unchecked.
 */
package com.rm.multiphotoscontact.inventory;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    private static final String TAG = ZipHelper.class.getSimpleName();

    /**
     * Entry names start at the source folder's name, e.g. zipping /a/photos that holds x.jpg gives
     * the entry photos/x.jpg.
     */
    public void zip(String src, String dest, ProgressListener listener) throws IOException {
        FileOutputStream fos = new FileOutputStream(dest);
        ZipOutputStream zos = new ZipOutputStream(fos);
        try {
            addDirectory("", src, zos, listener);
        } finally {
            // Closing the zip stream finishes the archive and closes fos too; the second close is
            // harmless.
            zos.close();
            fos.close();
        }
    }

    private void addDirectory(String base, String src, ZipOutputStream zos, ProgressListener listener) throws IOException {
        File folder = new File(src);
        // An empty folder is stored as a single directory entry ending in a slash, so it is
        // recreated on extraction.
        if (folder.list().length == 0) {
            addEntry(base, src, zos, true);
            return;
        }
        float step = 0.0f;
        if (listener != null) {
            // Each top-level child counts for an equal share of 100, e.g. 4 children report 25,
            // 50, 75 and 100; nested folders get a null listener, so they report nothing.
            step = 100.0f / folder.list().length;
        }
        float progress = 0.0f;
        for (String fileName : folder.list()) {
            // At the top level base is empty, so the folder's name alone becomes the prefix;
            // deeper down, the name is appended to the parent prefix, e.g. photos/sub.
            if (base.equals("")) {
                addEntry(folder.getName(), src + "/" + fileName, zos, false);
            } else {
                addEntry(base + "/" + folder.getName(), src + "/" + fileName, zos, false);
            }
            progress += step;
            if (listener != null) {
                listener.onProgress((int) progress);
            }
        }
    }

    /**
     * addRoot is true only for an empty folder; otherwise a subfolder recurses into addDirectory
     * and a file is copied in 1024-byte chunks.
     */
    private void addEntry(String base, String src, ZipOutputStream zos, boolean addRoot) throws IOException {
        File file = new File(src);
        if (addRoot) {
            // For an empty subfolder, base "photos" and folder "empty" give the entry
            // photos/empty/.
            zos.putNextEntry(new ZipEntry((base + "/") + file.getName() + "/"));
        } else if (file.isDirectory()) {
            addDirectory(base, src, zos, null);
        } else {
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(src);
            try {
                zos.putNextEntry(new ZipEntry(base + "/" + file.getName()));
                // The copy ends when read returns -1; the entry is closed when the next entry is
                // put or the stream closes.
                while (true) {
                    int len = in.read(buffer);
                    if (len > 0) {
                        zos.write(buffer, 0, len);
                    } else {
                        return;
                    }
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Extracts each entry of zipFile below folder and creates parent folders as needed. IO errors
     * surface through sneakyThrow, so callers get an IOException that the method does not declare.
     */
    public void unzip(String zipFile, String folder) {
        try {
            byte[] buffer = new byte[1024];
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            try {
                // baseDir is the root that the canonical-path check below measures each entry
                // against.
                File baseDir = new File(folder + File.separator);
                for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) {
                    String fileName = zipEntry.getName();
                    File newFile = new File(folder + File.separator + fileName);
                    // An entry such as ../x resolves outside baseDir and stops extraction with an
                    // IOException; files written before it stay on disk.
                    if (!isInside(baseDir, newFile)) {
                        zis.close();
                        throw new IOException("Zip entry outside of target folder: " + fileName);
                    }
                    Log.e(TAG, "file unzip : " + newFile.getAbsoluteFile() + " filename=" + fileName);
                    // Parent folders are created first, since an archive may hold files without
                    // separate directory entries for their folders.
                    new File(newFile.getParent()).mkdirs();
                    // Names ending in /ori become folders even when not marked as directories, and
                    // their data is skipped; mkdirs returns false for an existing folder, which
                    // only logs.
                    if (zipEntry.isDirectory() || fileName.endsWith("/ori")) {
                        if (!newFile.mkdirs()) {
                            Log.e(TAG, "can't create folder:" + newFile.getAbsolutePath());
                        }
                    } else {
                        FileOutputStream fos = new FileOutputStream(newFile);
                        try {
                            while (true) {
                                int len = zis.read(buffer);
                                if (len <= 0) {
                                    break;
                                }
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
                zis.closeEntry();
            } finally {
                zis.close();
            }
            Log.e(TAG, "DONE!");
        } catch (IOException ex) {
            // sneakyThrow throws by itself, so this throw is never reached; it only satisfies the
            // compiler.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Comparing canonical paths resolves .. segments and symbolic links before the prefix test.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        // The separator is appended so that a sibling such as /data/outX does not count as inside
        // /data/out.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original checked exception propagates
        // unchanged.
        throw (T) thrown;
    }
}
