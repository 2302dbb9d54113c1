package oaid.source;

/**
 * The vendor OAID source of a manufacturer (upper case), or null for one without a known source.
 */
public class SourceFactory {

    public static OaidSource forManufacturer(String manufacturer) {
        switch (manufacturer) {
            case "XIAOMI":
            case "REDMI":
            case "BLACKSHARK":
                return new ReflectiveIdSource();
            case "VIVO":
                return new VivoIdSource();
            case "MEIZU":
                return new MeizuIdSource();
            case "OPPO":
            case "ONEPLUS":
            case "REALME":
                return new ServiceIdSource("com.heytap.openid", "com.heytap.openid.IdentifyService",
                        "action.com.heytap.openid.OPEN_ID_SERVICE", "com.heytap.openid.IOpenID");
            default:
                return null;
        }
    }
}
