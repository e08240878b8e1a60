// Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): a loading dialog (used as a field type only).
package com.umeng.socialize.utils;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
