/*
 * Joins the service lifecycle with the IWsRequest and IHttpRequest contracts and adds no members
 * of its own.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IHttpRequest;
import com.bravotro.common.core.integration.interf.IWsRequest;

public interface INgnHttpClientService extends INgnBaseService, IWsRequest, IHttpRequest {

}
