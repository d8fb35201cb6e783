/*
 * Handles messages on the looper of the thread that creates it, which is AdsService's thread when
 * the service builds it as a field. Message 1 carries the success XML that processTaskResponse
 * posts after the task's delay and hands it to broadcastOrderResult. Other codes and null content
 * are ignored.
 */
package com.evlarel.publisher.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
    final AdsService service;

    ServiceHandler(AdsService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                String content = (String) message.obj;
                if (content != null) {
                    this.service.broadcastOrderResult(content);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
