/*
 * Flattens the sections into one list of rows that mixes DisplayText titles with DashboardItem
 * values, and rebinds the whole list on each setSections. getItemViewType picks a layout by row
 * kind, and onCreateViewHolder inflates that layout id directly. onBindViewHolder fills whichever
 * TextViews that layout has. A status row takes its label from its place in the run of status rows
 * above it.
 */
package p.haeg.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

/**
 * Shows the dashboard's sections as one list: each section's title row, then its items, one row
 * layout per item kind (the layout id is the view type).
 */
class SectionAdapter : RecyclerView.Adapter<SectionAdapter.RowHolder>() {

    /**
     * Holds only the view; binding looks up its TextViews by id each time.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Elements are DisplayText titles or DashboardItem rows; typing them as Any lets both share
     * one list.
     */
    private var rows: List<Any> = emptyList()

    /**
     * Indexed by a status row's place in its run: 0, 1 or 2.
     */
    private val statusLabels = listOf(
        R.string.ah_status_initialization,
        R.string.ah_status_impression,
        R.string.ah_status_time_limit
    )

    /**
     * Replaces all rows; call on the main thread.
     */
    fun setSections(sections: List<DashboardSection>) {
        /**
         * Two sections of 3 and 2 items give 7 rows, with titles at 0 and 4.
         */
        rows = sections.flatMap { listOf<Any>(it.title) + it.items }
        /**
         * Every row is rebound, because any part of the list may have changed.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Any row that is not one of the DashboardItem kinds is a section title.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is DashboardItem.InfoRowItem -> R.layout.item_info_row
        is DashboardItem.FormatItem -> R.layout.item_format
        is DashboardItem.StatusItem -> R.layout.item_status
        is DashboardItem.MediationListItem -> R.layout.item_mediation_list
        is DashboardItem.NetworkItem -> R.layout.item_network
        else -> R.layout.item_section_title
    }

    /**
     * The view type is itself the layout resource id, so it inflates without a lookup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val view = holder.itemView
        val context = view.context
        fun show(id: Int, text: String) {
            // A layout that lacks this id skips the text instead of failing.
            view.findViewById<TextView>(id)?.text = text
        }
        when (val row = rows[position]) {
            is DisplayText -> show(R.id.tv_title, row.resolve(context))
            is DashboardItem.InfoRowItem -> {
                show(R.id.tv_label, row.label.resolve(context))
                show(R.id.tv_value, row.value.resolve(context))
            }
            is DashboardItem.FormatItem ->
                show(R.id.tv_format, row.format.name.lowercase().replaceFirstChar { it.uppercase() })
            is DashboardItem.StatusItem -> {
                // The statuses after a FormatItem are, in order, initialization, impression and
                // time limit.
                val index = (position - 1 downTo 0).takeWhile { rows[it] is DashboardItem.StatusItem }.count()
                // Counts the status rows directly above. The third status after a FormatItem has
                // two before it, so it gets index 2 and the time limit label. This means at most
                // three status rows may run together.
                show(R.id.tv_label, context.getString(statusLabels[index]))
                // AdStatus.toString gives its readable text.
                show(R.id.tv_value, row.status.toString())
            }
            is DashboardItem.MediationListItem -> show(
                R.id.tv_value,
                row.networks.joinToString(", ").ifEmpty { context.getString(R.string.ah_none) }
            )
            is DashboardItem.NetworkItem -> {
                show(R.id.tv_name, row.name)
                // A missing version or time shows as a dash, and the status shows its enum name.
                show(
                    R.id.tv_details, context.getString(
                        R.string.ah_network_details,
                        row.coreSdkVersion ?: "-",
                        row.integrationVersion ?: "-",
                        row.interTime ?: "-",
                        row.rewardedTime ?: "-",
                        row.status.name
                    )
                )
            }
        }
    }
}
