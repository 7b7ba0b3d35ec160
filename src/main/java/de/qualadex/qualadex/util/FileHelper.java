package de.qualadex.qualadex.util;

import de.qualadex.qualadex.logging.TDLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileHelper {

    /**
     * Get all files in file directory and subdirectories to the collection
     */
    public static void getAllFilesInDirectory(File directory, Collection<File> files) {
        // Appends to the caller's collection without clearing it. Only regular files are added;
        // directories are recursed into but not added themselves.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                files.add(file);
            else if (file.isDirectory())
                getAllFilesInDirectory(file, files);
        }
    }

    /**
     * Removes every file on disk that is not in the files to keep.
     * @return the number of removed files
     */
    public static int removeFiles(Collection<File> filesOnDisk, Collection<File> filesToKeep) {
        // Membership uses File.equals, which compares paths. Kept files must use the same path
        // form as filesOnDisk or they are deleted. A null collection logs and returns 0.
        int numberOfRemovedFiles = 0;

        if (null == filesOnDisk) {
            TDLog.e("filesOnDisk is null");
            return numberOfRemovedFiles;
        }
        if (null == filesToKeep) {
            TDLog.e("filesToKeep is null");
            return numberOfRemovedFiles;
        }

        for (File fileOnDisk : filesOnDisk) {
            if (!filesToKeep.contains(fileOnDisk)) {
                // Directory entries are removed recursively. A failed removal is logged and not
                // counted.
                if (!remove(fileOnDisk)) {
                    TDLog.e("Couldn't remove file " + fileOnDisk);
                } else {
                    ++numberOfRemovedFiles;
                }
            }
        }

        return numberOfRemovedFiles;
    }


    /**
     * Removes a file or directory: Recursively delete everything
     * @param fileOrDirectory
     */
    public static boolean remove(File fileOrDirectory) {
        // Returns false for null and for a path that is neither a file nor a directory, such as
        // one that doesn't exist.
        if (null == fileOrDirectory) {
            return false;
        }

        if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }

        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // Children go first because File.delete fails on a non-empty directory. A null listing
            // is treated as empty, so the directory's own delete decides.
            if (null != children && children.length > 0) {
                for (File child : children) {
                    // Stops at the first child that fails; siblings already deleted stay deleted.
                    if (!remove(child)) {
                        //an error occured for one or more children. Hence this folder can't be removed.
                        return false;
                    }
                }
            }
            return fileOrDirectory.delete();
        }

        return false;
    }

    /**
     * Direct children only, with no recursion. Null or non-directory input gives an empty list.
     */
    public static List<File> getSubDirectoriesOfDirectory(File directory) {
        List<File> resultFiles = new ArrayList<>();

        if(directory != null && directory.isDirectory()) {

            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    resultFiles.add(file);
                }
            }
        }

        return resultFiles;
    }



    private static enum SortOrder {
        CHRONOLOGICAL, REVERSE_CHRONOLOGICAL
    }

    /**
     * Sorts a list of {@code File}s by last modification date.
     * @param files The files to sort
     * @return The sorted files
     */
    public static List<File> sortFilesByLastModifiedDateInChronologicalOrder(List<File> files) {
        return sortFilesByLastModifiedDate(files, SortOrder.CHRONOLOGICAL);
    }

    /**
     * Sorts a list of {@code File}s by last modification date in reverse order.
     * @param files The files to sort
     * @return The sorted files
     */
    public static List<File> sortFilesByLastModifiedDateInReverseChronologicalOrder(List<File> files) {
        return sortFilesByLastModifiedDate(files, SortOrder.REVERSE_CHRONOLOGICAL);
    }

    /**
     * Sorts the given list in place and returns that same list. Chronological means oldest first;
     * reverse means newest first.
     */
    private static List<File> sortFilesByLastModifiedDate(List<File> files, final SortOrder order) {

        final int smallerValue;
        final int greaterValue;
        if (order == SortOrder.CHRONOLOGICAL) {
            smallerValue = -1;
            greaterValue = 1;
        }
        else if (order == SortOrder.REVERSE_CHRONOLOGICAL) {
            smallerValue = 1;
            greaterValue = -1;
        }
        else {
            // Reached only for a null order; it falls back to chronological.
            smallerValue = -1;
            greaterValue = 1;
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File fileA, File fileB) {
                // lastModified is 0 for a missing file, so such files sort as oldest.
                long lastModifiedA = fileA.lastModified();
                long lastModifiedB = fileB.lastModified();

                // Comparing explicitly avoids subtracting timestamps, which would overflow when
                // narrowed to int. Equal times give 0, so the stable sort keeps their input order.
                if (lastModifiedA == lastModifiedB) {
                    return 0;
                } else if (lastModifiedA < lastModifiedB) {
                    return smallerValue;
                } else {
                    return  greaterValue;
                }
            }
        });

        return files;
    }
}
