/*
 * A titled group of dashboard rows, kept in display order.
 */
package p.haeg.ad

data class DashboardSection(val title: DisplayText, val items: List<DashboardItem>)
