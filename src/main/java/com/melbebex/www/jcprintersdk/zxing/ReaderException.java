/*
 * Base checked exception for reader failures that skips stack trace capture, because
 * fillInStackTrace returns null. NO_TRACE is an empty trace array, and isStackTrace is true only
 * when the surefire test class path property is set.
 */
package com.melbebex.www.jcprintersdk.zxing;

/**
 * Reader异常的基类
 */
public abstract class ReaderException extends Exception {


    /**
     * 是否在 surefire 测试中运行
     */
    public static final boolean isStackTrace =  System.getProperty("surefire.test.class.path") != null;

    public ReaderException() {
    }

    /**
     * 空的堆栈跟踪
     */
    public static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];
    /**
     * 不填充堆栈跟踪
     */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }

    public ReaderException(Throwable cause) {
        super(cause);
    }

}
