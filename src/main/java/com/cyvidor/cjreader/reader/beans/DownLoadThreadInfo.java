/*
 * A mutable record of one file download's state: the url and name are fixed when it is built, and
 * the length, range, progress, status and speed are updated through setters as the download goes
 * on; being Serializable, it can be written whole with Java serialization.
 */
package com.cyvidor.cjreader.reader.beans;

import java.io.Serializable;

/**
 * One file download: its byte range (end inclusive), the bytes written so far, a status (0
 * running, 1 done, 2 paused, 3 waiting) and a speed text for display.
 */
public class DownLoadThreadInfo implements Serializable {
    private String url;
    private String name;
    /**
     * Stays -1 until the total size is set, so callers can tell an unknown size from an empty
     * file.
     */
    private int length = -1;
    private int start;
    private int end;
    private int finished;
    private int status;
    /**
     * Starts empty, not null, so it can be displayed before the first setSpeed.
     */
    private String speed = "";

    public DownLoadThreadInfo(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Gives a log line such as "a.txt 0-99 finished 40 status 0".
        return name + " " + start + "-" + end + " finished " + finished + " status " + status;
    }
}
