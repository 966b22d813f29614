/*
 * Deletes files in a directory until at most a given number remain, removing them in the order a
 * caller-supplied comparator sets, and returns how many are left.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

final class OldFileCleaner {
    private static final FilenameFilter ACCEPT_ALL_FILTER =
            new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return true;
                }
            };

    static int trimFiles(File dir, int maxCapacity, Comparator<File> oldFileComparator) {
        return trimFilesMatching(dir, ACCEPT_ALL_FILTER, maxCapacity, oldFileComparator);
    }

    static int trimFilesMatching(
            File dir, FilenameFilter filter, int maxCapacity, Comparator<File> oldFileComparator) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            // Not a directory, or it could not be read.
            return 0;
        }
        int count = files.length;
        // Files are deleted from the front of the sorted array, so the comparator must put the
        // files to discard first.
        Arrays.sort(files, oldFileComparator);
        for (File file : files) {
            // With 10 files and maxCapacity 7, three files are deleted and 7 is returned; with 5
            // files nothing is deleted and 5 is returned.
            if (count <= maxCapacity) {
                // Enough files have been deleted.
                return count;
            }
            file.delete();
            count--;
        }
        return count;
    }
}
