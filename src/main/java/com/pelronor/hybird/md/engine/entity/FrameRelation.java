package com.pelronor.hybird.md.engine.entity;

/**
 * frame 相对另一个 frame 的层级关系
 */
public class FrameRelation {

	public String name; // 参照的frame名称
	public String type; // above:放在参照frame上面 below:放在参照frame下面

}
