/*
 * Gives each thread one reusable StringBuilder, created with a capacity of 256 characters.
 */
package com.pelronor.hybird.md.engine.util;

public class MDBufferUtil {

    private static final ThreadLocal<StringBuilder> BUILDERS = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(256);
        }
    };

    /**
     * 每个线程复用一个 StringBuilder，取出时已清空
     */
    public static StringBuilder getThreadSafeStringBuilder() {
        StringBuilder sb = BUILDERS.get();
        // Because each call empties the same builder, callers must finish with its text before
        // calling again on the same thread.
        sb.setLength(0);
        return sb;
    }
}
