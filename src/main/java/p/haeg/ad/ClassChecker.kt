package p.haeg.ad

object ClassChecker {
    /**
     * Looks the class up by name without initializing it, so an SDK that is not linked in is
     * reported as absent rather than failing.
     */
    @JvmStatic
    fun isAvailable(className: String): Boolean = try {
        // Catching Throwable, not just ClassNotFoundException, makes linkage errors count as
        // absent too.
        Class.forName(className, false, ClassChecker::class.java.classLoader)
        true
    } catch (e: Throwable) {
        false
    }
}
