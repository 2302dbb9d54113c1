/*
 * Holds a response's common outcome: a success flag that defaults to false and an empty message.
 */
package sdk.security.device.core.rpc.report.model;

public class BaseResponse {
    public boolean success = false;
    public String message = "";
}
