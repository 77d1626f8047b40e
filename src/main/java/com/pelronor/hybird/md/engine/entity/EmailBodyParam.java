/*
 * Both lists start empty rather than null, so callers can add to them directly. subject and body
 * stay null until set.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

/**
 * 发送邮件的参数
 */
public class EmailBodyParam {
    public ArrayList<String> recipients = new ArrayList<>();//收件人
    public String subject;//主题
    public String body;//内容
    public ArrayList<String> attachments = new ArrayList<>();//附件，fs://路径
}
