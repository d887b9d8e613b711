/*
 * Holds one substop of a room (title, number, media paths, transcript and text) and moves it
 * through a Parcel. TMansionRoom keeps these in its list and calls clear() on each one when it is
 * torn down. The Parcel constructor and writeToParcel share one seven-string order, which differs
 * from the order of the constructor's arguments.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TMansionSubstop implements Parcelable
{
    /**
     * Fields have package access, so classes in this package can read or change them without the
     * setters.
     */
    String mRoomStop;
    String mSubstopTitle;
    String mAudioPath;
    String mImagePath;
    String mTranscript;
    String mSubstopNumber;
    String mMainstopText;

    public TMansionSubstop()
    {
        mRoomStop = null;
        mAudioPath = null;
        mImagePath = null;
        mTranscript = null;
        mSubstopNumber = null;
        mSubstopTitle = null;
        mMainstopText = null;
    }
    
    // The first and third arguments are not stored.
    public TMansionSubstop(String roomTitle, String
     roomStop, String roomNumber, String
     audioPath, String imagePath, String
     transcript, String substopNumber, String substopTitle, String substopText)
    {
        // The substopText argument is stored as mMainstopText and read back through
        // getMainstopText.
        mRoomStop = roomStop;
        mAudioPath = audioPath;
        mImagePath = imagePath;
        mTranscript = transcript;
        mSubstopNumber = substopNumber;
        mSubstopTitle = substopTitle;
        mMainstopText = substopText;
    }

    /**
     * Reads the seven strings in the exact order writeToParcel writes them; the title comes
     * second, right after the room stop.
     */
    public TMansionSubstop(Parcel in)
    {
        mRoomStop = in.readString();
        mSubstopTitle       = in.readString();
        mAudioPath = in.readString();
        mImagePath = in.readString();
        mTranscript = in.readString();
        mSubstopNumber = in.readString();
        mMainstopText = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mRoomStop);
        out.writeString(mSubstopTitle);
        out.writeString(mAudioPath);
        out.writeString(mImagePath);
        out.writeString(mTranscript);
        out.writeString(mSubstopNumber);
        out.writeString(mMainstopText);
    }
    
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcel.readList in TMansionRoom finds this CREATOR to rebuild each list element.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public TMansionSubstop createFromParcel(Parcel in)
        {
            return new TMansionSubstop(in);
        }

        public TMansionSubstop[] newArray(int size)
        {
            return new TMansionSubstop[size];
        }
    };

    public String getRoomStop()
    {
        return mRoomStop;
    }

    public void setRoomStop(String roomStop)
    {
        mRoomStop = roomStop;
    }

    /**
     * Name and title are one field: this returns mSubstopTitle.
     */
    public String getSubstopName()
    {
        return mSubstopTitle;
    }

    public void setSubstopName(String name)
    {
        mSubstopTitle = name;
    }

    public String getAudioPath()
    {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath)
    {
        mAudioPath = audioPath;
    }

    public String getImagePath()
    {
        return mImagePath;
    }

    public void setImagePath(String imagePath)
    {
        mImagePath = imagePath;
    }

    public String getTranscript()
    {
        return mTranscript;
    }

    public void setTranscript(String transcript)
    {
        mTranscript = transcript;
    }

    public String getSubstopNumber()
    {
        return mSubstopNumber;
    }

    public void setSubstopNumber(String number)
    {
        mSubstopNumber = number;
    }

    public String getMainstopText()
    {
        return mMainstopText;
    }

    public void setMainstopText(String text)
    {
        mMainstopText = text;
    }
    
    /**
     * Nulls every field; the object can be refilled through the setters afterwards.
     */
    public void clear()
    {
        mRoomStop = null;
        mAudioPath = null;
        mImagePath = null;
        mTranscript = null;
        mSubstopNumber = null;
        mSubstopTitle = null;
        mMainstopText = null;
    }
}
