/*
 * Forwards one broadcast to a Handler: the SerializableMap under the extra "map" is unwrapped and
 * posted as the message object, then the receiver unregisters itself.
 */
package com.torvenor.hrsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HRBroadcastReceiver extends BroadcastReceiver {

    //获取的参数
    Handler handler;

    public HRBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras or a "map" entry, this or the next line throws.
        SerializableMap serializableMap = (SerializableMap) bundle.get("map");
        //构造消息，参数为我们自定义的参数
        Message message = new Message();
        message.obj = serializableMap.getMap();
        handler.sendMessage(message);
        //解除注册
        context.unregisterReceiver(this);
    }

}
