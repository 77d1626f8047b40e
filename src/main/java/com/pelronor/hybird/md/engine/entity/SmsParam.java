package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

/**
 * 发送短信的参数
 */
public class SmsParam {
    public ArrayList<String> numbers;//接收号码
    public String text;//短信内容
    public boolean silent;//true 后台直接发送，false 打开系统短信界面
}
