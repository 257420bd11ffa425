/*
 * Accepts a file name that is the stored prefix, read as a regular expression, then a dot and one
 * to five lowercase letters or digits.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public final class DownloadFileFilter implements FilenameFilter {
    public final String prefix;

    public DownloadFileFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean accept(File file, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.prefix);
        stringBuilder.append("\\.[a-z0-9]{1,5}");
        return str.matches(stringBuilder.toString());
    }
}
