// Stand-in for the klob SDK's FileComparator: orders files by name.
package com.talvitra.klob.sdk.util.filesort;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
