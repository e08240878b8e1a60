// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the shared entity handed to the share listener (it carries nothing here).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
