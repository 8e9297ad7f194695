/*
 * Orders network dashboard rows by their name using Kotlin's natural compareValues ordering.
 */
package p.haeg.ad

import java.util.Comparator

class NetworkNameComparator : Comparator<DashboardItem.NetworkItem> {
    override fun compare(a: DashboardItem.NetworkItem, b: DashboardItem.NetworkItem): Int {
        return compareValues(a.name, b.name)
    }
}
