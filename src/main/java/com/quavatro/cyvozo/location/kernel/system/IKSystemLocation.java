/*
 * Location model with an extra POI name, built from an Android Location plus a reverse geocode.
 * fromSystemLocation always fills latitude, longitude and time. Any geocoder exception is logged
 * and leaves the address fields as IKLocation sets them. deepCopy copies field by field into a new
 * instance.
 */
package com.quavatro.cyvozo.location.kernel.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;

import java.util.List;

public class IKSystemLocation extends IKLocation {
    /**
     * 系统中可能会获取到POI名称
     */
    public String poiName = "";


    @Override
    public String toString() {
        return "IKSystemLocation{" +
                "poiName='" + poiName + '\'' +
                ", locationSource='" + locationSource + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", country='" + country + '\'' +
                ", originCountry='" + originCountry + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", locationTime=" + locationTime +
                '}';
    }

    /**
     * location must be non-null; its getters are called before the try block.
     */
    public static IKSystemLocation fromSystemLocation(Context context, Location location) {
        IKSystemLocation ikSystemLocation = new IKSystemLocation();
        ikSystemLocation.latitude = String.valueOf(location.getLatitude());
        ikSystemLocation.longitude = String.valueOf(location.getLongitude());
        ikSystemLocation.locationTime = location.getTime();
        // A fix with time 0 is stamped with the current wall-clock time instead.
        if (ikSystemLocation.locationTime == 0) {
            ikSystemLocation.locationTime = System.currentTimeMillis();
        }
        try {
            Geocoder geo = new Geocoder(context); // 地理编码,通过经纬度获取具体信息
            double longitude = location.getLongitude(); // 经度
            double latitude = location.getLatitude(); // 纬度
            // At most one address is requested. Exceptions from the lookup, such as an
            // IOException, are caught below.
            List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);// 返回地址信息

            if (null != addresses && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    // The combined country value needs both the admin area and the locality. If
                    // either is empty, it stays empty even when the other fields fill in.
                    boolean hasFullAddress = !TextUtils.isEmpty(address.getAdminArea()) && !TextUtils.isEmpty(address.getLocality());
                    String countryCode = address.getCountryCode();
                    if (countryCode == null) {
                        // Without a geocoded country code, the device locale's country is used.
                        countryCode = context.getResources().getConfiguration().locale.getCountry();
                    }
                    // For example, code "CN", area "Zhejiang" and locality "Hangzhou" give
                    // "CN,Zhejiang,Hangzhou".
                    ikSystemLocation.country = hasFullAddress ? countryCode + ',' + address.getAdminArea() + ',' + address.getLocality() : "";
                    ikSystemLocation.originCountry = IKSystemLocation.null2Empty(address.getCountryName());
                    ikSystemLocation.province = IKSystemLocation.null2Empty(address.getAdminArea());
                    ikSystemLocation.city = IKSystemLocation.null2Empty(address.getLocality());
                    ikSystemLocation.street = IKSystemLocation.null2Empty(address.getThoroughfare());
                    ikSystemLocation.poiName = IKSystemLocation.null2Empty(address.getFeatureName());
                }
            }
        } catch (Exception e) {
            LocationLogUtils.i("无法从系统获取逆地理信息, e=" + e);
        }
        return ikSystemLocation;
    }

    public static String null2Empty(String str) {
        return str == null ? "" : str;
    }

    /**
     * String fields share references, which cannot change because String is immutable.
     */
    public static IKSystemLocation deepCopy(IKLocation systemLocation) {
        IKSystemLocation deep = new IKSystemLocation();
        deep.locationTime = systemLocation.locationTime;
        deep.latitude = systemLocation.latitude;
        deep.longitude = systemLocation.longitude;
        deep.province = systemLocation.province;
        deep.country = systemLocation.country;
        deep.city = systemLocation.city;
        deep.cityCode = systemLocation.cityCode;
        deep.adCode = systemLocation.adCode;
        deep.originCountry = systemLocation.originCountry;
        deep.district = systemLocation.district;
        deep.street = systemLocation.street;
        deep.locationSource = systemLocation.locationSource;

        // poiName is copied only from an IKSystemLocation; other sources leave it "".
        if (systemLocation instanceof IKSystemLocation) {
            deep.poiName = ((IKSystemLocation) systemLocation).poiName;
        }
        return deep;
    }
}
