// Stand-in for the Umeng social SDK (com.umeng.socialize): one platform's share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
