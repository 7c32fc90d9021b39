/*
 * Writes a zip archive from a list of files and directories, recursing into directories so that
 * their files appear under the directory's name.
 */
package com.rendario.galabasesdk.utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * 把 files 压缩进 zipFile，每个文件以文件名作为条目名；目录按其相对路径整个加入
     */
    public static void zipFiles(File zipFile, List<File> files) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creating the parent first keeps FileOutputStream from failing on a missing
            // directory.
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                addEntry(zos, file, file.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Entry names build up with '/' separators, so a directory logs holding x.log
                    // gives "logs/x.log". The directory itself and any empty directories get no
                    // entry.
                    addEntry(zos, child, name + "/" + child.getName());
                }
            }
            return;
        }
        // Two inputs that resolve to the same entry name make putNextEntry throw a ZipException.
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        }
        zos.closeEntry();
    }
}
