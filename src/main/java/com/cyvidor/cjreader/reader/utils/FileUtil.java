/*
 * Static file helpers that work independently with no shared state: sniffing a text encoding from
 * a file's first bytes, creating missing folders or files, and reading or writing a whole file as
 * a string. The read and write methods catch I/O errors, print stack traces only when
 * DebugLog.isDebuggable() is true, and report failure as null or false instead of throwing.
 */
package com.cyvidor.cjreader.reader.utils;

import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * Only one read of up to 1024 bytes is handed to EncodeDetector. Exceptions from opening or
     * reading the file reach the caller.
     */
    public static String getFileEncoding(String name) throws Exception {
        FileInputStream fis = new FileInputStream(name);
        byte[] b = new byte[1024];
        fis.read(b);
        String result = EncodeDetector.getEncoding(b);
        fis.close();
        return result;
    }

    public static void createFolderIfNotExist(String path) {

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * The result stays true when the file already exists or creation does not throw. It becomes
     * false only if createNewFile throws IOException.
     */
    public static boolean createFileIfNotExist(File f) {
        boolean result = true;
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * 读取文件内容
     */
    public static String readFile(String filePath) {
        RandomAccessFile file = null;
        try {
            File srcFile = new File(filePath);
            // The length is taken from the File before opening, and the read-only mapping then
            // covers bytes 0 to that length.
            long length = srcFile.length();
            file = new RandomAccessFile(filePath, "r");
            MappedByteBuffer buffer =
                    file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, length);
            byte[] by = new byte[(int) length];
            buffer.get(by);
            // The bytes are decoded with the platform default charset.
            return new String(by);
        } catch (FileNotFoundException e) {
            if (DebugLog.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (DebugLog.isDebuggable()) {
                e.printStackTrace();
            }
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    if (DebugLog.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only after an exception was caught, so null means the read failed.
        return null;
    }

    /**
     * 将内容写入文件中
     */
    public static boolean writeFile(String filePath, String content) {
        FileOutputStream fos = null;
        try {
            // Opening without append mode truncates an existing file, so the content replaces
            // whatever was there. The bytes come from the platform default charset.
            fos = new FileOutputStream(filePath);
            fos.write(content.getBytes());
            return true;
        } catch (Exception e) {
            if (DebugLog.isDebuggable()) {
                e.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (DebugLog.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when opening or writing threw.
        return false;
    }

}
