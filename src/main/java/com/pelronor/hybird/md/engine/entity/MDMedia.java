package com.pelronor.hybird.md.engine.entity;

/**
 * 获取图片或视频的参数
 */
public class MDMedia {
    public String mediaType = "pic";//pic 图片，video 视频
    public String sourceType = "album";//album 相册，camera 拍摄
    public String encodingType = "png";//png 或 jpg
    public String destinationType = "url";//url 路径，base64 同时返回base64数据
    public int quality = 50;//压缩质量 0-100
    public int targetWidth;//压缩后宽度，0为不限制
    public int targetHeight;//压缩后高度，0为不限制
    public boolean saveToPhotoAlbum;//拍照后保存到相册
}
