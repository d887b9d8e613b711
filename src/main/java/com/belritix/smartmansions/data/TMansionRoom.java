/*
 * Holds one tour stop (a room) with its floor, media paths, map marker settings and a list of
 * TMansionSubstop children, and moves it through an Android Parcel. writeToParcel and the Parcel
 * constructor must stay in lockstep: fifteen strings, then the play count, the set value, the
 * multi-play flag as an int, and last the substop list. Play gating rests on shared state:
 * setStopPlayCount records how often the stop played, setMultiPlay parses a "1" flag, and
 * canPlayStop combines the two. clear() tears down the substops before dropping every reference.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * Implements Parcelable so a room can be flattened into a Parcel and rebuilt through CREATOR;
 * every field is mutable through its setter.
 */
public class TMansionRoom implements Parcelable
{
    private String mRoomNumber;
    private String mFloorNumber;
    private String mFloorName;
    private String mRoomTitle;
    private String mRoomLattitude;
    private String mRoomLongitude;
    /**
     * Raw auto-audio flag as received; only getRoomAutoplayFeature interprets it.
     */
    private String mRoomAutoAudio;
    private String mRoomMarkerPath;
    private String mRoomMarkerRadius;
    private ArrayList<TMansionSubstop> mSubstops;
    private String mAudioPath;
    private String mImagePath;
    private String mTranscript;
    private String mMapPath;
    private String mSubstopText;
    /**
     * Number of times this stop has played; canPlayStop reads it to block replays when mMultiPlay
     * is false.
     */
    private int    mStopPlayCount;
    /**
     * Whether the stop may play again after its first play.
     */
    private boolean mMultiPlay;
    private String mAvailableText;
    
    /**
     * Integer carried with the room and written to the Parcel; this class only stores and returns
     * it.
     */
    private int    mSetValue;

    /**
     * Every reference starts null, so getters return null until a setter runs; multi-play starts
     * enabled, so canPlayStop is true for a room built here.
     */
    public TMansionRoom()
    {
        mRoomNumber         = null;
        mFloorNumber        = null;
        mFloorName          = null;
        mSubstops           = null;
        mAudioPath          = null;
        mImagePath          = null;
        mMapPath            = null;
        mTranscript         = null;
        mRoomTitle          = null;
        mSubstopText        = null;

        mRoomLattitude      = null;
        mRoomLongitude      = null;
        mRoomAutoAudio      = null;
        mRoomMarkerPath     = null;
        mRoomMarkerRadius   = null;

        mStopPlayCount = 0;
        mMultiPlay     = true;
        
        mSetValue            = 0;

    }
    
    /**
     * Stores the arguments as given and keeps the caller's substops list itself. mAvailableText
     * stays null, and mStopPlayCount, mSetValue and mMultiPlay keep Java defaults (0, 0, false),
     * so a stop built here can play only once until setMultiPlay("1") is called.
     */
    public TMansionRoom(String roomNumber, 
            String floorNumber, 
            String floorName,
            ArrayList<TMansionSubstop> substops, 
            String audioPath, 
            String imagePath, 
            String mapPath, 
            String transcript, 
            String roomTitle, 
            String substopText,
            String lattitude,
            String longitude,
            String autoaudio,
            String markerPath,
            String radius)
    {
        mRoomNumber         = roomNumber;
        mFloorNumber        = floorNumber;
        mFloorName          = floorName;
        mSubstops           = substops;
        mAudioPath          = audioPath;
        mImagePath          = imagePath;
        mMapPath            = mapPath;
        mTranscript         = transcript;
        mRoomTitle          = roomTitle;
        mSubstopText        = substopText;

        mRoomLattitude      = lattitude;
        mRoomLongitude      = longitude;
        mRoomAutoAudio      = autoaudio;
        mRoomMarkerPath     = markerPath;
        mRoomMarkerRadius   = radius;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    public TMansionRoom(Parcel in)
    {
        mRoomNumber                   = in.readString();
        mFloorNumber                  = in.readString();
        mFloorName                    = in.readString();
        mAudioPath                    = in.readString();
        mImagePath                    = in.readString();
        mTranscript                   = in.readString();
        mMapPath                      = in.readString();
        mRoomTitle                    = in.readString();
        mSubstopText                  = in.readString();

        mRoomLattitude                = in.readString();
        mRoomLongitude                = in.readString();
        mRoomAutoAudio                = in.readString();
        mRoomMarkerPath               = in.readString();
        mRoomMarkerRadius             = in.readString();
        mAvailableText                = in.readString();
        mStopPlayCount                 = in.readInt();
        mSetValue                      = in.readInt();
        mMultiPlay                     = in.readInt() != 0;

        // A fresh list is always created here, so a rebuilt room always has a non-null mSubstops.
        mSubstops                     = new ArrayList<TMansionSubstop>();
        // This class's loader is used to resolve TMansionSubstop while each list element is
        // unparcelled.
        in.readList(mSubstops, getClass().getClassLoader());

    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mRoomNumber);
        out.writeString(mFloorNumber);
        out.writeString(mFloorName);
        out.writeString(mAudioPath);
        out.writeString(mImagePath);
        out.writeString(mTranscript);
        out.writeString(mMapPath);
        out.writeString(mRoomTitle);
        out.writeString(mSubstopText);

        out.writeString(mRoomLattitude);
        out.writeString(mRoomLongitude);
        out.writeString(mRoomAutoAudio);
        out.writeString(mRoomMarkerPath);
        out.writeString(mRoomMarkerRadius);
        out.writeString(mAvailableText);
        out.writeInt(mStopPlayCount);
        out.writeInt(mSetValue);
        out.writeInt(mMultiPlay ? 1 : 0);

        // The list goes last, and each element is written through its own writeToParcel.
        out.writeList(mSubstops);
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Raw Creator type; createFromParcel delegates to the Parcel constructor and newArray
     * allocates a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public TMansionRoom createFromParcel(Parcel in)
        {
            return new TMansionRoom(in);
        }

        public TMansionRoom[] newArray(int size)
        {
            return new TMansionRoom[size];
        }
    };

    public String getRoomNumber()
    {
        return mRoomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        mRoomNumber = roomNumber;
    }
    
    public String getFloorNumber()
    {
        return mFloorNumber;
    }

    public void setFloorNumber(String floorNumber)
    {
        mFloorNumber = floorNumber;
    }

    public String getFloorName()
    {
        return mFloorName;
    }

    public void setFloorName(String floorName)
    {
        mFloorName = floorName;
    }
    
    public String getRoomTitle()
    {
        return mRoomTitle;
    }

    public void setRoomTitle(String roomTitle)
    {
        mRoomTitle = roomTitle;
    }

    /**
     * Returns the list the room holds, not a copy, so the caller's changes affect the room, and
     * clear() empties it for every holder.
     */
    public ArrayList<TMansionSubstop> getSubstops()
    {
        return mSubstops;
    }

    public void setSubstops(ArrayList<TMansionSubstop> substops)
    {
        mSubstops = substops;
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

    public String getMapPath()
    {
        return mMapPath;
    }

    public void setMapPath(String mapPath)
    {
        mMapPath = mapPath;
    }
    
    public String getSubstopText()
    {
        return mSubstopText;
    }

    public void setSubstopText(String substopText)
    {
        mSubstopText = substopText;
    }

    public String getRoomLattitude()
    {
        return mRoomLattitude;
    }

    public void setRoomLattitude(String roomLattitude)
    {
        mRoomLattitude = roomLattitude;
    }
    
    public String getRoomLongitude()
    {
        return mRoomLongitude;
    }
    
    public void setRoomLongitude(String roomLongitude)
    {
        mRoomLongitude = roomLongitude;
    }

    /**
     * True only when the stored flag is "1"; null, empty, "0" or any other text give false.
     */
    public boolean getRoomAutoplayFeature() {
        return (!TextUtils.isEmpty(mRoomAutoAudio) && mRoomAutoAudio.equalsIgnoreCase("1"));
    }

    public void setRoomAutoplayFeature(String roomAutoplayFeature) {
        mRoomAutoAudio = roomAutoplayFeature;
    }

    public String getRoomMarkerPath()
    {
        return mRoomMarkerPath;
    }

    public void setRoomMarkerPath(String roomMarkerPath)
    {
        mRoomMarkerPath = roomMarkerPath;
    }
    
    public String getRoomMarkerRadius()
    {
        return mRoomMarkerRadius;
    }

    public void setRoomMarkerRadius(String roomMarkerRadius)
    {
        mRoomMarkerRadius = roomMarkerRadius;
    }
    
    public void setRoomStopAvailableText(String text) {
        mAvailableText = text;
    }
    
    public String getRoomStopAvailableText() {
        return mAvailableText;
    }
    
    public void setStopPlayCount(int stopPlayCount) {
        // Overwrites the count rather than adding to it, so the caller must supply the running
        // total.
        FileLog.d("DEBUG", "setStopPlayCount for room number " + mRoomNumber + " stopPlayCount " + stopPlayCount);
        mStopPlayCount = stopPlayCount;
    }
    
    public int getStopPlayCount() {
        return mStopPlayCount;
    }
    
    /**
     * Same parsing as the auto-audio flag: "1" allows replays, while null, empty or any other
     * value forbids them.
     */
    public void setMultiPlay(String multiPlay) {
        mMultiPlay     = (!TextUtils.isEmpty(multiPlay) && multiPlay.equalsIgnoreCase("1"));
    }
    
    /**
     * A stop is playable if it has never played or replays are allowed. Example: count 0 gives
     * true; count 2 with mMultiPlay false gives false; count 2 with mMultiPlay true gives true.
     */
    public boolean canPlayStop() {
        return (mStopPlayCount < 1 || mMultiPlay);
    }
    
    public void setSetValue(int setValue) {
    	mSetValue = setValue;
    }
    public int getSetValue() {
    	return mSetValue;
    }
    /**
     * Debug text that covers only the number, location, marker settings and play state; the
     * auto-audio value is shown raw, not as the parsed boolean.
     */
    @Override
    public String toString()
    {
        return "Room Number :" + mRoomNumber +  
                        "\nRoom Lattitude :" + mRoomLattitude +
                        "\nRoom Longitude :" + mRoomLongitude +
                        "\nRoom AutoAudio :" + mRoomAutoAudio + 
                        "\nRoom MarkerPath :" + mRoomMarkerPath +
                        "\nRoom MarkerRadius :" + mRoomMarkerRadius +
                        "\nRoom Played Count :" + mStopPlayCount +
                        "\nRoom Multi play Feature :" + mMultiPlay + "\n";
    }
    
    /**
     * Must run while mSubstops is set, because the loop and the list clear use it before it is
     * nulled. Each substop is cleared first, then the shared list is emptied, so anyone holding
     * the list or its elements sees them emptied. The play count, set value and multi-play flag
     * keep their values.
     */
    public void clear()
    {
        for(TMansionSubstop substop : mSubstops) {
            if(substop != null)
                substop.clear();
        }
        
        mSubstops.clear();
        
        mRoomNumber        = null;
        mFloorNumber       = null;
        mFloorName         = null;
        mSubstops          = null;
        mAudioPath         = null;
        mImagePath         = null;
        mTranscript        = null;
        mMapPath           = null;
        mSubstopText       = null;
        mRoomLattitude     = null;
        mRoomLongitude     = null;
        mRoomAutoAudio     = null;
        mRoomMarkerPath    = null;
        mRoomMarkerRadius  = null;
        mAvailableText     = null; 
    }
}
