/*
 * One nearby store as a map point: id, name, latitude, longitude and category id. writeToParcel
 * flattens the five fields and CREATOR rebuilds them in the same order, so the two must change
 * together. Unknown JSON keys are skipped through ignoreUnknown.
 */
package com.dradario.hzd.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 地图上的一个附近商家（MerchantDetails.near_list 的元素）；经 Intent 传给 ShowShopMapActivity，所以是 Parcelable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopMapOpoint implements Parcelable {
    private String store_id;
    private String name;
    private double latitude;
    private double longitude;
    private int category_id;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is string, string, double, double, int; createFromParcel must read in
        // exactly this order, or values land in the wrong fields.
        dest.writeString(store_id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(category_id);
    }

    /**
     * Android finds the rebuild logic through a public static field named CREATOR, so renaming it
     * breaks unparceling.
     */
    public static final Creator<ShopMapOpoint> CREATOR = new Creator<ShopMapOpoint>() {
        @Override
        public ShopMapOpoint createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor and sets the private fields directly,
            // bypassing the setters.
            ShopMapOpoint point = new ShopMapOpoint();
            point.store_id = source.readString();
            point.name = source.readString();
            point.latitude = source.readDouble();
            point.longitude = source.readDouble();
            point.category_id = source.readInt();
            return point;
        }

        @Override
        public ShopMapOpoint[] newArray(int size) {
            return new ShopMapOpoint[size];
        }
    };
}
