// Stand-in for the Umeng social SDK (com.umeng.socialize): one platform's share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
