package com.cyvidor.cjreader.bean;

import java.util.List;

/**
 * A range of a book's chapters (act=chapters) and the book's chapter count. Each chapter also
 * carries the download screen's marks: selected, already on the device, already bought.
 */
public class ChaptersInfo {
    private int code;
    public int all_count;
    private List<ChaptersBean> chapters;

    public int getCode() {
        return code;
    }

    public List<ChaptersBean> getChapters() {
        return chapters;
    }

    public static class ChaptersBean {
        private String ch_id;
        private String ch_name;
        /** "1" for a paid (VIP) chapter */
        private String ch_vip;
        private int ch_sale;
        private String ch_update;
        private boolean select;
        private boolean localHave;
        private boolean haveBuy;

        public String getCh_id() {
            return ch_id;
        }

        public String getCh_name() {
            return ch_name;
        }

        public String getCh_vip() {
            return ch_vip;
        }

        public int getCh_sale() {
            return ch_sale;
        }

        public String getCh_update() {
            return ch_update;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isLocalHave() {
            return localHave;
        }

        public void setLocalHave(boolean localHave) {
            this.localHave = localHave;
        }

        public boolean isHaveBuy() {
            return haveBuy;
        }

        public void setHaveBuy(boolean haveBuy) {
            this.haveBuy = haveBuy;
        }
    }
}
