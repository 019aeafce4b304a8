/*
 * Hands PushService the client from PushConfigFactory.getClient, so the service and the messaging
 * code share one static instance.
 */
package com.calnelor.app.ojiasns.service;

import com.calnelor.push.PushClient;
import com.calnelor.push.PushService;

/**
 * 推送服务: 与 PushConfigFactory 共用一个 PushClient.
 */
public class OjiaService extends PushService {

    @Override
    protected PushClient createPushManager() {
        return PushConfigFactory.getClient(this);
    }
}
