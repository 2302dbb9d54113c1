/*
 * Value holder built on success whose constructor discards both its type and length.
 */
package sdk.client.core.http;

public class ResponseInfo {

    public ResponseInfo(String type, int length) {
    }

}
