/*
 * A stateless comparator with one shared instance, comparing only the name part of each path.
 */
package sorting;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, case-sensitively. AllPDFFilesListActivity sorts a folder's files with it
 * before the case-insensitive FileNameComparator sort, which keeps this order for names equal but
 * for case.
 */
public class FileComparator implements Comparator<File> {

    public static final FileComparator INSTANCE = new FileComparator();

    @Override
    public int compare(File f1, File f2) {
        // String.compareTo compares UTF-16 code units, so capitals sort first: "B.pdf" ('B' = 66)
        // comes before "a.pdf" ('a' = 97).
        return f1.getName().compareTo(f2.getName());
    }
}
