/*
 * Event that RechargeFragment posts on EventBus, carrying an OrderRequest.
 */
package com.calnelor.app.ojiasns.wallet.model;

public class OrderRequestEvent
{
	public OrderRequest request;
}
