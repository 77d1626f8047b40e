package com.pelronor.hybird.md.engine.webview;

/**
 * 注入到页面的 mdDispatcher 对象：md.xxx() 经它分发到模块
 */
public interface MDDispatcher {

    String dispatch(String navObj, String navMethod, String param, String callback);
}
