package com.cyvidor.cjreader.reader.utils;

/**
 * Guesses the charset of a text file from its first bytes: a byte order mark, else UTF-8 when the
 * bytes are valid UTF-8, else GBK.
 */
public class EncodeDetector {

    public static String getEncoding(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(b) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            int follow;
            if (c == 0) {
                break; // the unread rest of the buffer
            } else if (c < 0x80) {
                follow = 0;
            } else if (c >= 0xC2 && c <= 0xDF) {
                follow = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                follow = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            for (int k = 1; k <= follow; k++) {
                if (i + k >= b.length) {
                    return true; // a character cut at the end of the buffer
                }
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
