package sdk.security.device.core.rpc.report.model;

/**
 * The defaults describe a failed response with an empty message.
 */
public class BaseResponse2 {
    public boolean success = false;
    public String message = "";
}
