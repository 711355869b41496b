package com.cyvidor.cjreader.reader.model;

import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The newer reader's files: objects kept with Java serialization.
 */
public class Model {

    /** Writes the object to the file, making its folder; false if that fails. */
    public static boolean writeObject(String path, Object obj) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            DebugLog.e("write " + path + ": " + e);
            return false;
        }
    }

    /** The object in the file, or null when there is none or it cannot be read. */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLog.e("read " + path + ": " + e);
            return null;
        }
    }
}
