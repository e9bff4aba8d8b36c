/*
 * Orders path strings by their final name element, ignoring case, so "/z/apple.pdf" sorts before
 * "/a/Banana.pdf".
 */
package pdf.util;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<String> {

    @Override
    public int compare(String f1, String f2) {
        File file1 = new File(f1);
        File file2 = new File(f2);

        String name1 = file1.getName();
        String name2 = file2.getName();
        return name1.compareToIgnoreCase(name2);
    }
}
