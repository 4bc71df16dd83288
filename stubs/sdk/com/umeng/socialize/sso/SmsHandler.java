// Stand-in for the Umeng social SDK (com.umeng.socialize): one platform's handler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
