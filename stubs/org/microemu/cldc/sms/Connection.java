// 替身：运营商的付费短信服务（计费，不重建）。MicroEmulator 为 sms:// 网址找这个类。
// 它交出一条文本短信，发送时拒绝（未付费），只有测试自己的调用可以把 paid 设为 true。
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    //只有测试可以设为已付费
    public static boolean paid = false;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return this;
    }

    /**
     * This stub returns a TextMessage for any type, with setters that keep nothing; JSR-120 throws
     * IllegalArgumentException for unknown types.
     */
    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            public void setAddress(String address)
            {
            }

            public void setPayloadText(String data)
            {
            }
        };
    }

    public void send(Message msg) throws IOException
    {
        if (!paid)
        {
            throw new IOException("短信未付费");
        }
    }

    public void close()
    {
    }
}
