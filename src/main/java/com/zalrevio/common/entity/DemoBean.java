/*
 * App entry that adds a demo account (user, password and server) to the fields it inherits from
 * OnlineBean, and writes them to a Parcel after the inherited ones.
 */
package com.zalrevio.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DemoBean extends OnlineBean{
	private String mDemoPassword;
	private String mDemoServer;
	private String mDemoUser;
	
	public DemoBean() {
		super();
	}
	
	public DemoBean(String mAppName, String mAppRequiredOSVersion,
			String mStatus, String mAppVersion, String mOpenUrl,
			String mPackageURL, String mAppIconURL, String mAppType,
			String mCreateOn, String mAppId, String mAppCode, float mPackageSize, String mUpgradeOption,
			String mDemoPassword, String mDemoServer, String mDemoUser) {
		// The shared app fields pass up to OnlineBean unchanged.
		super(mAppName, mAppRequiredOSVersion, mStatus, mAppVersion, mOpenUrl,
				mPackageURL, mAppIconURL, mAppType, mCreateOn, mAppId, mAppCode, mPackageSize, mUpgradeOption);
		this.mDemoPassword = mDemoPassword;
		this.mDemoServer = mDemoServer;
		this.mDemoUser = mDemoUser;
	}
	public String getDemoPassword() {
		return mDemoPassword;
	}
	public void setDemoPassword(String mDemoPassword) {
		this.mDemoPassword = mDemoPassword;
	}
	public String getDemoServer() {
		return mDemoServer;
	}
	public void setDemoServer(String mDemoServer) {
		this.mDemoServer = mDemoServer;
	}
	public String getDemoUser() {
		return mDemoUser;
	}
	public void setDemoUser(String mDemoUser) {
		this.mDemoUser = mDemoUser;
	}
	
	// Parcelling part
	public DemoBean(Parcel source) {
		// Reads the superclass fields first, then the three demo strings in the order
		// writeToParcel writes them; if either order changes, fields are swapped when the object
		// is rebuilt.
		super(source);
		mDemoPassword = source.readString();
		mDemoServer = source.readString();
		mDemoUser = source.readString();
	}
	
	/**
	 * Android's Parcel machinery uses this static CREATOR to rebuild DemoBean instances and
	 * arrays.
	 */
	public static final Parcelable.Creator<DemoBean> CREATOR = new Parcelable.Creator<DemoBean>() {
		public DemoBean createFromParcel(Parcel in) {return new DemoBean(in); }
		public DemoBean[] newArray(int size) { return new DemoBean[size]; }
	};
	
	@Override
	public int describeContents() {
		// The parceled content holds no file descriptors, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mDemoPassword);
		dest.writeString(mDemoServer);
		dest.writeString(mDemoUser);
	}

	@Override
	public String toString() {
		// Includes super.toString() so the inherited fields appear as well.
		return "DemoBean [mDemoPassword=" + mDemoPassword + ", mDemoServer="
				+ mDemoServer + ", mDemoUser=" + mDemoUser + ", toString()="
				+ super.toString() + "]";
	}
}
