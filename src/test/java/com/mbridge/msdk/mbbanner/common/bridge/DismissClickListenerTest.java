/*
 * Checks under Robolectric that a DismissClickListener on a view inside a shown BannerExpandDialog
 * closes the dialog on click. It also checks that the click passes once through
 * ViewSwazzledHooks.OnClickListener, whose shared calls list records the listener and then the
 * view.
 */
package com.mbridge.msdk.mbbanner.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DismissClickListenerTest {
    @Test
    public void clickDismissesTheDialogAfterTheClickHook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerExpandDialog dialog = new BannerExpandDialog(activity);
        View close = new View(activity);
        dialog.setContentView(close);
        dialog.show();
        DismissClickListener listener = new DismissClickListener(dialog);
        close.setOnClickListener(listener);
        // The calls list is static and shared across tests, so it is cleared just before the
        // click; older entries would otherwise break the size check of 1.
        ViewSwazzledHooks.OnClickListener.calls.clear();

        close.performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, ViewSwazzledHooks.OnClickListener.calls.size());
        assertSame(listener, ViewSwazzledHooks.OnClickListener.calls.get(0)[0]);
        assertSame(close, ViewSwazzledHooks.OnClickListener.calls.get(0)[1]);
    }
}
