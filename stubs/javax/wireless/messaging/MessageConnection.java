// 替身：手机自带的 JSR-120 无线消息 API（无仓库提供），只含 JokoSoko.sendSms 调用的成员。
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Unlike JSR-120, this stub lacks receive, listeners and binary messages.
 */
public interface MessageConnection extends Connection
{
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
