/*
 * Carries seven string fields as a Parcelable. writeToParcel writes them through ParcelUtils, and
 * CREATOR rebuilds an instance with the Parcel constructor, which reads them back in the same
 * sequence.
 */
package com.selmerix.union.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.mslibs.utils.ParcelUtils;

public class Advise implements Parcelable {
	public String name;
	public String content;
	public String create_time;
	public String mobile;
	public String email;
	public String reply;
	public String image;
	public Advise(){}

	/**
	 * Read sequence used by CREATOR; a field added here must be written at the same position in
	 * writeToParcel.
	 */
	public Advise(Parcel in) {
		name = ParcelUtils.readStringFromParcel(in);
		content = ParcelUtils.readStringFromParcel(in);
		create_time = ParcelUtils.readStringFromParcel(in);
		mobile = ParcelUtils.readStringFromParcel(in);
		email = ParcelUtils.readStringFromParcel(in);
		reply = ParcelUtils.readStringFromParcel(in);
		image = ParcelUtils.readStringFromParcel(in);
	}

	public static final Parcelable.Creator<Advise> CREATOR = new Parcelable.Creator<Advise>() {

		@Override
		public Advise createFromParcel(Parcel in) {
			return new Advise(in);
		}

		@Override
		public Advise[] newArray(int size) {
			return new Advise[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because only strings are written, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the constructor's read order. Appending "" writes a null
		// name or content as the text "null"; the other fields are passed as they are.
		ParcelUtils.writeStringToParcel(out, name+"");
		ParcelUtils.writeStringToParcel(out, content+"");
		ParcelUtils.writeStringToParcel(out, create_time);
		ParcelUtils.writeStringToParcel(out, mobile);
		ParcelUtils.writeStringToParcel(out, email);
		ParcelUtils.writeStringToParcel(out, reply);
		ParcelUtils.writeStringToParcel(out, image);
	}
}
