package com.pelronor.hybird.md.engine.entity;

/**
 * frame 动画参数（md.animation）
 */
public class FrameAnimation {

	public String name; // frame名称
	public int delay; // 延迟 ms
	public int duration = 300; // 时长 ms
	public String curve; // ease_in_out ease_in ease_out linear
	public int repeatCount; // -1:无限重复
	public boolean autoreverse;
	public float alpha = 1; // 目标透明度
	public Translation translation;
	public Scale scale;
	public Rotation rotation;

	public static class Translation {
		public float x; // css px
		public float y;
	}

	public static class Scale {
		public float x = 1;
		public float y = 1;
	}

	public static class Rotation {
		public float degree;
	}

}
