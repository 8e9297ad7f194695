// Stand-in for the instrumentation SDK's click hook: it records each call and does nothing else.
package io.embrace.android.embracesdk;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewSwazzledHooks {
    private ViewSwazzledHooks() {
    }

    public static final class OnClickListener {
        public static final List<Object[]> calls = new ArrayList<>();

        private OnClickListener() {
        }

        public static void _preOnClick(android.view.View.OnClickListener listener, View view) {
            calls.add(new Object[] {listener, view});
        }
    }
}
