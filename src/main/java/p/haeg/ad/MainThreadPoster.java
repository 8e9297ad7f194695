/*
 * Posts runnables, each wrapped in SafeRunnable, to a Handler on the looper given at construction,
 * either at once or after a delay.
 */
package p.haeg.ad;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster  {

    public final Handler handler;

    public MainThreadPoster(Looper looper) {
        this.handler = new Handler(looper);
    }

    /**
     * Returns the handler's result, or false when posting throws. Exceptions are logged and
     * reported, while NoClassDefFoundError and OutOfMemoryError are only logged.
     */
    public boolean post(Runnable runnable) {
        try {
            return handler.post(new SafeRunnable(runnable));
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            ErrorLogger.log(error);
        }
        return false;
    }

    /**
     * Same handling as post; the delay is passed straight to the handler.
     */
    public boolean postDelayed(Runnable runnable, long delay) {
        try {
            return handler.postDelayed(new SafeRunnable(runnable), delay);
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.INSTANCE.report(e, "saved_exception", LogCategory.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            ErrorLogger.log(error);
        }
        return false;
    }


}
