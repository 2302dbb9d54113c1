/*
 * Adds nothing to BaseRequest and serves as a distinct request type.
 */
package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseRequest;

public class NewBaseRequest extends BaseRequest {
}
