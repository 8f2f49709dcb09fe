/*
 * A parcelable record of an item id, text and image name, so instances can be passed between
 * Android components.
 */
package com.wellavan.psa.smp.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Temoin implements Parcelable, Parcelable.Creator<Temoin>{

	public String itemID;
	public String text;
	public String imageName;

	public Temoin(String itm,String txt,String image)
	{
		super();
		this.itemID = itm;
		this.text = txt;
		this.imageName = image;
	}

	public Temoin(Parcel p)
	{
		this.itemID = p.readString();
		this.text = p.readString();
		this.imageName = p.readString();
	}

	@Override
	public int describeContents()
	{
		// 0 because the parcel holds only strings, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match the reads in the Parcel constructor and createFromParcel: itemID,
		// text, imageName.
		dest.writeString(this.itemID);
		dest.writeString(this.text);
		dest.writeString(this.imageName);

	}
	/**
	 * Static creator that Android looks up by name; the instance methods below rebuild the same
	 * three strings.
	 */
	public static final Parcelable.Creator<Temoin> CREATOR = new Parcelable.Creator<Temoin>()
	{
		public Temoin createFromParcel(Parcel in)
		{
			return new Temoin(in);
		}

		public Temoin[] newArray(int size)
		{
			return new Temoin[size];
		}
	};
	public Temoin()
	{
	}

	@Override
	public Temoin createFromParcel(Parcel source)
	{
		Temoin t = new Temoin();
		t.itemID = source.readString();
		t.text = source.readString();
		t.imageName = source.readString(); 
		return t;
	}
	@Override
	public Temoin[] newArray(int size)
	{
		return new Temoin[size];
	}

}
