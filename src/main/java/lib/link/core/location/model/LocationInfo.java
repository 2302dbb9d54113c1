package lib.link.core.location.model;

/**
 * Where the device is, as far as it is known.
 */
public class LocationInfo {
    public String country;
    public String province;
    public String city;
}
