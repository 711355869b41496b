package com.cyvidor.cjreader.reader.enums;

/**
 * Why a chapter is loaded: to open the book, to turn into the next or previous chapter, to jump
 * there, or (silently, code 4 and up) to have the neighbours ready. The code travels in Message.arg2.
 */
public enum ChapterAction {
    INIT(0), DOWN(1), UP(2), JUMP(3), CACHE_PREV(4), CACHE_NEXT(5);

    public final int code;

    ChapterAction(int code) {
        this.code = code;
    }

    public boolean isSilent() {
        return code >= CACHE_PREV.code;
    }

    public static ChapterAction getAction(int code) {
        for (ChapterAction action : values()) {
            if (action.code == code) {
                return action;
            }
        }
        return null;
    }
}
