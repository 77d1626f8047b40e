/*
 * Parameters for opening a window or frame. Only name, url, animation, mdpageParams and realUrl
 * survive parceling; every other field, such as bounces, slidBackEnabled, frames or navigationBar,
 * returns to its declared default after a round trip.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class WindowParam implements Parcelable {

	public String name;
	public String url;
	public Rect rect;
	public WindowAnimation animation;
	public boolean bounces = true;
	public String bgColor;
	public boolean vScrollBarEnabled;
	public boolean hScrollBarEnabled;
	public MDProgress progress;
	public boolean scaleEnabled;
	public boolean slidBackEnabled = true;
	public JsonObject pageParam;
	public boolean windowBounces;
	public boolean reload;
	public boolean allowEdit;
	
	public int preload;
	
	public FrameRelation frameRelation;
	/**
	 * Nested frame parameters; they are not written to a parcel.
	 */
	public ArrayList<WindowParam> frames;
	public String background;
	public boolean scroll;
	public boolean hidden;
	public String mdpageParams;
	
	public int delay = 0;
	public boolean scrollEnabled = true;
	public int index;
	
	public NavigationBar navigationBar;
	
	public String realUrl;
	
	/**
	 * Leaves every field at its declared default, for example bounces true, scrollEnabled true and
	 * delay 0.
	 */
	public WindowParam() {
	}
	
	/**
	 * Needed to rebuild instances from a parcel; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<WindowParam> CREATOR = new Parcelable.Creator<WindowParam>() {

		@Override
		public WindowParam createFromParcel(Parcel in) {
			return new WindowParam(in);
		}

		@Override
		public WindowParam[] newArray(int size) {
			return new WindowParam[size];
		}
	};

	/**
	 * Reads must follow exactly the write order in writeToParcel, or strings land in the wrong
	 * fields. The animation is loaded with WindowAnimation's class loader.
	 */
	public WindowParam(Parcel parcel) {
		name = parcel.readString();
		url = parcel.readString();
		animation = parcel.readParcelable(WindowAnimation.class.getClassLoader());
		mdpageParams = parcel.readString();
		realUrl = parcel.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read at the same position in the Parcel constructor.
		dest.writeString(name);
		dest.writeString(url);
		dest.writeParcelable(animation, flags);
		dest.writeString(mdpageParams);
		dest.writeString(realUrl);
	}

	/**
	 * Leaves out progress, windowBounces, navigationBar and realUrl; frames are printed through
	 * each element's own toString.
	 */
	@Override
	public String toString() {
		return "WindowParam [name=" + name + ", url=" + url + ", bounces=" + bounces + ", bgColor=" + bgColor
				+ ", vScrollBarEnabled=" + vScrollBarEnabled + ", hScrollBarEnabled=" + hScrollBarEnabled
				+ ", scaleEnabled=" + scaleEnabled + ", slidBackEnabled=" + slidBackEnabled + ", animation="
				+ animation + ", pageParam=" + pageParam + ", mdpageParams=" + mdpageParams + ", rect=" + rect +
				", reload=" + reload + ", allowEdit=" + allowEdit + ", frameRelation=" + frameRelation +
				", frames=" + frames + ", index=" + index + ", preload=" + preload + 
				", background=" + background + ", scroll=" + scroll + 
				", scrollEnabled=" + scrollEnabled + ", hidden=" + hidden + ",delay=" + delay + "]";
	}
}
