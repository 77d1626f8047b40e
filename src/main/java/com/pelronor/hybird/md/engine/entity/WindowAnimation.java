/*
 * Carries a window transition and can travel in an Intent as a Parcelable. Only type, subType and
 * duration are parcelled, in that order, so a copy read back always has animationStyle set to -1.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * window 切换动画
 */
public class WindowAnimation implements Parcelable {

	public String type; // none push movein fade
	public String subType; // from_right from_left from_top from_bottom
	public int duration = 300;

	// 当前用在哪个切换上：1 打开时进入 2 打开时退出 3 关闭时进入 4 关闭时退出 -1 无切换
	public int animationStyle = -1;

	public WindowAnimation() {
	}

	public void setAnimationStyle(int index) {
		this.animationStyle = index;
	}

	public static final Parcelable.Creator<WindowAnimation> CREATOR = new Parcelable.Creator<WindowAnimation>() {

		@Override
		public WindowAnimation createFromParcel(Parcel in) {
			return new WindowAnimation(in);
		}

		@Override
		public WindowAnimation[] newArray(int size) {
			return new WindowAnimation[size];
		}
	};

	/**
	 * Fields are read in the exact order writeToParcel writes them, so a change on one side needs
	 * the same change on the other.
	 */
	public WindowAnimation(Parcel parcel) {
		type = parcel.readString();
		subType = parcel.readString();
		duration = parcel.readInt();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(subType);
		dest.writeInt(duration);
	}

	@Override
	public String toString() {
		return "WindowAnimation [type=" + type + ", subType=" + subType + ", duration=" + duration + "]";
	}
}
