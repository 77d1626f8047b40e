package com.pelronor.hybird.md.engine.bridge;

/**
 * 原生方法分发：模块自己按方法名执行，不走反射
 */
public interface INativieMethod {

    /**
     * 执行方法
     *
     * @return 同步方法的返回值
     */
    String callNative(String method, String params, String callbackId);

    /**
     * 方法的线程模式：1 在JS线程同步执行并返回结果，其它在主线程执行
     */
    int threadModel(String method);
}
