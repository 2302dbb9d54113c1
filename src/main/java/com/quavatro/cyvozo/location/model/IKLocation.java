package com.quavatro.cyvozo.location.model;

/**
 * One location fix with its address. Coordinates are kept as strings.
 */
public class IKLocation {
    public String locationSource = "";
    public String city = "";
    public String province = "";
    public String latitude = "";
    public String longitude = "";
    public String cityCode = "";
    public String adCode = "";
    public String country = "";
    public String originCountry = "";
    public String district = "";
    public String street = "";
    public long locationTime;
}
