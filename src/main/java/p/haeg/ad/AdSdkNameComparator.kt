package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import kotlin.comparisons.compareValues

/**
 * Comparator for sorting ad SDK entries alphabetically by name.
 *
 * Used to sort AdSdkIntegration entries for a consistent display order
 * in the debug table.
 */
internal class AdSdkNameComparator : Comparator<Map.Entry<AdSdk, AdSdkIntegration>> {

    /**
     * Compares two ad SDK integration entries by their SDK names.
     * @param o1 First entry to compare
     * @param o2 Second entry to compare
     * @return Negative if o1 < o2, zero if equal, positive if o1 > o2
     */
    override fun compare(
        o1: Map.Entry<AdSdk, AdSdkIntegration>,
        o2: Map.Entry<AdSdk, AdSdkIntegration>
    ): Int = compareValues(o1.key.name, o2.key.name)
}
