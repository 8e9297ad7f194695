// Stand-in for the billing service's (Stripe's) Google Pay launcher. It answers unpaid: once the
// activity starts it reports Google Pay not ready, and a presented payment gets no result. Only a
// test's own call to reportReady or reportResult answers otherwise.
package com.stripe.android.googlepaylauncher;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class GooglePayLauncher {
    /** The client secrets of the payments presented, in order. */
    public final List<String> presented = new ArrayList<>();
    private final ReadyCallback readyCallback;
    private final ResultCallback resultCallback;

    /**
     * No lifecycle check here. Stripe's launcher registers for an activity result, which fails
     * once the activity has started.
     */
    public GooglePayLauncher(ComponentActivity activity, Config config, ReadyCallback readyCallback,
            ResultCallback resultCallback) {
        this.readyCallback = readyCallback;
        this.resultCallback = resultCallback;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    owner.getLifecycle().removeObserver(this);
                    reportReady(false);
                }
            }
        });
    }

    public void presentForPaymentIntent(String clientSecret) {
        presented.add(clientSecret);
    }

    public void reportReady(boolean isReady) {
        readyCallback.onReady(isReady);
    }

    public void reportResult(Result result) {
        resultCallback.onResult(result);
    }

    public static final class Config {
        public Config(GooglePayEnvironment environment, String merchantCountryCode, String merchantName) {
        }
    }

    public interface ReadyCallback {
        void onReady(boolean isReady);
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public abstract static class Result {
        private Result() {
        }

        public static final class Completed extends Result {
        }

        public static final class Canceled extends Result {
        }

        public static final class Failed extends Result {
            private final Throwable error;

            public Failed(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }
        }
    }
}
