// Stand-in for the Umeng update SDK (com.umeng.update, not served by any registry): the details of an available update (the stand-in never has one).
package com.umeng.update;

public class UpdateResponse {
}
