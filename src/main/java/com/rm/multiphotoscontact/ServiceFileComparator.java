/*
 * Orders File objects oldest first by last-modified time, the same ordering as
 * CacheFileComparator, but built around a MultiPhotosContactService reference.
 */
package com.rm.multiphotoscontact;

import java.io.File;
import java.util.Comparator;

class ServiceFileComparator implements Comparator {
    final MultiPhotosContactService service;

    ServiceFileComparator(MultiPhotosContactService service) {
        this.service = service;
    }

    public int compare( Object file1, Object file2 )  {

        return compareModified( (File)file1, (File)file2 );
    }
    /**
     * Compares the two longs instead of subtracting them, since the difference could overflow an
     * int. For example, 1000 against 2000 returns -1, so the older file comes first.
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
