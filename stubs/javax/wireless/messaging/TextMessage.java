// 替身：手机自带的 JSR-120 无线消息 API（无仓库提供），只含 JokoSoko.sendSms 调用的成员。
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String data);
}
