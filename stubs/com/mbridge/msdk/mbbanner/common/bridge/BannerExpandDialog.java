// Stand-in for the outside ad SDK's banner expand dialog: a plain Android Dialog.
package com.mbridge.msdk.mbbanner.common.bridge;

import android.app.Dialog;
import android.content.Context;

public class BannerExpandDialog extends Dialog {
    public BannerExpandDialog(Context context) {
        super(context);
    }
}
