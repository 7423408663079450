/*
 * Holds one rendered page ready for the printer: the canvas size in pixels, the source bitmap, and
 * the page split into Page objects whose Strip entries carry the row bytes to send. It has no
 * behaviour of its own: PrintTask.buildPage fills it, and PrintTask.sendPageData walks the pages
 * and strips in order.
 */
package com.melbebex.www.jcprintersdk.printer;

/**
 * 每页的打印数据
 * */
public class PageData {
    /**
     * 总行数
     * */
    public int totalRows;

    /**
     * Each entry's strips are written one after another by PrintTask.sendPageData.
     */
    public Page[] pages;
    /**
     * 页高度：画布高度
     * */
    public int pageHeight;
    /**
     * 页宽度：画布宽度
     * */
    public int pageWidth;
    /**
     * 页抽稀后的打印数据
     * */
    public byte[] bitmapData;

    public double widthMm;
    public double heightMm;

    public int orientation;

    /**
     * 待处理页列表
     * */
    public Page[] pendingPages = new Page[]{};
    /**
     * 当前页索引
     * */
    public int currentIndex = -1;
    /**
     * 用于存储行数据的数组
     * */
    public byte[][] rowBuffers = new byte[][]{};

    /**
     * 用于存储打印一页数据的类
     * */
    public static class Page {
        /**
         * 单页条纹数据
         * */
        public Strip[] strips;
        /**
         * 单页条纹数
         * */
        public int stripCount;
    }

    /**
     * 用于存储条纹的类
     * */
    public static class Strip {
        /**
         * 行数据
         * */
        public byte[] rowData;
        /**
         * 当前条纹行数
         * */
        public int rowLength = 0;
    }
}
