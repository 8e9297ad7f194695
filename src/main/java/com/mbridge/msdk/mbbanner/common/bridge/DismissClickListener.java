package com.mbridge.msdk.mbbanner.common.bridge;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/** View.OnClickListener that dismisses the banner expand dialog. */
final class DismissClickListener implements View.OnClickListener {
    /**
     * Compared in onClick against $_getClassId(), so a subclass overriding that method skips the
     * Embrace hook.
     */
    static long $_classId = 532523648L;
    final BannerExpandDialog dialog;

    DismissClickListener(BannerExpandDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Holds the real click behavior, so both paths in onClick run the same dismiss.
     */
    private final void onClick$swazzle0(View v) {
        dialog.dismiss();
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View v) {
        // Only report the click to Embrace when this exact class handles it
        if ($_getClassId() != $_classId) {
            onClick$swazzle0(v);
            return;
        }
        // Embrace's click hook runs before the dismiss, so the click is recorded even though the
        // dismiss closes the dialog.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onClick$swazzle0(v);
    }
}
