/*
 * Orders File objects oldest first by last-modified time; ContactPhotoCache.loadPhotos sorts a
 * folder's photos with it so they come out in the order they were written.
 */
package com.rm.multiphotoscontact;

import java.io.File;
import java.util.Comparator;

class CacheFileComparator implements Comparator {
    final ContactPhotoCache cache;

    CacheFileComparator(ContactPhotoCache cache) {
        this.cache = cache;
    }

    public int compare( Object file1, Object file2 )  {

        return compareModified( (File)file1, (File)file2 );
    }

    /**
     * Compares the two longs rather than subtracting them, since a long difference cast to int
     * could overflow. For example, 2000 against 1000 returns 1, so the newer file sorts after. A
     * missing file reports 0 and so sorts first.
     */
    public int compareModified(File file1, File file2){
        long modified1 = file1.lastModified();
        long modified2 = file2.lastModified();
        if (modified1 > modified2){
            return 1;
        }
        else if (modified1 < modified2){
            return -1;
        }
        else {
            return 0;
        }
    }

 
}
