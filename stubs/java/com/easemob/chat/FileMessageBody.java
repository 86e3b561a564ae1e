// Stand-in for the EaseMob chat SDK's file message body, written from the app's calls (not the real SDK).
// Travels in an Intent ("msgbody") to ShowNormalFileActivity.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody implements Parcelable {
	private String mLocalUrl;
	private String mRemoteUrl;
	private String mSecret;

	public FileMessageBody(String localUrl, String remoteUrl, String secret) {
		mLocalUrl = localUrl;
		mRemoteUrl = remoteUrl;
		mSecret = secret;
	}

	public String getLocalUrl() {
		return mLocalUrl;
	}

	public String getRemoteUrl() {
		return mRemoteUrl;
	}

	public String getSecret() {
		return mSecret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLocalUrl);
		dest.writeString(mRemoteUrl);
		dest.writeString(mSecret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in.readString(), in.readString(), in.readString());
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
