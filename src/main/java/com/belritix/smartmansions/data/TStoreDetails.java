/*
 * Plain holder for one store's icon resource id, name, operating status, address and phone, with a
 * clear() that restores the empty state.
 */
package com.belritix.smartmansions.data;

public class TStoreDetails
{
    /**
     * -1 marks that no icon is set, both after the no-arg constructor and after clear().
     */
    int    mIconResId;
    String mStoreName;
    String mOperatingStatus;
    String mStoreAddress;
    String mStorePhone;

    public TStoreDetails()
    {
        mIconResId        = -1;
        mStoreName        = null;
        mOperatingStatus  = null;
        mStoreAddress     = null;
        mStorePhone       = null;
    }

    /**
     * The operatingTime argument is stored as the operating status and read back through
     * getOperatingStatus.
     */
    public TStoreDetails(int iconResId, String storeName, String operatingTime,
            String storeAddress, String storePhone)
    {
        mIconResId       = iconResId;
        mStoreName       = storeName;
        mOperatingStatus = operatingTime;
        mStoreAddress    = storeAddress;
        mStorePhone      = storePhone;
    }

    public String getStoreName()
    {
        return mStoreName;
    }

    public void setStoreName(String storeName)
    {
        mStoreName = storeName;
    }

    public String getOperatingStatus()
    {
        return mOperatingStatus;
    }

    public void setOperatingStatus(String time)
    {
        mOperatingStatus = time;
    }

    public String getStoreAddress()
    {
        return mStoreAddress;
    }

    public void setStoreAddress(String address)
    {
        mStoreAddress = address;
    }

    public String getStorePhone()
    {
        return mStorePhone;
    }

    public void setStorePhone(String phone)
    {
        mStorePhone = phone;
    }
    
    /**
     * Returns -1 when no icon was set, so check for it before using the value as a resource id.
     */
    public int getStoreIcon()
    {
        return mIconResId;
    }

    public void setStoreIcon(int iconResId)
    {
        mIconResId = iconResId;
    }

    public void clear()
    {
        mIconResId       = -1;
        mStoreName       = null;
        mOperatingStatus = null;
        mStoreAddress    = null;
        mStorePhone      = null;
    }
}
