/*
 * Shows a list of sections built by a view model for one ad SDK. start() launches the screen with
 * that SDK's id as an int extra. onCreate reads the id back, hands it to the view model, starts a
 * refresh and wires up the views. Between onStart and onStop, a job on an app-wide scope copies
 * each emitted section list into the adapter.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import p.haeg.ad.AppScopes
import p.haeg.ad.DashboardViewModel
import p.haeg.ad.SectionAdapter

internal class DashboardActivity : Activity() {

    companion object {
        fun start(
            context: Context,
            mediation: AdSdk
        ) {
            loggedStartActivity(context, Intent(context, DashboardActivity::class.java).apply {
                putExtra("MEDIATION", mediation.id)
                // Needed because the caller's context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        // Logs the call before starting the activity; a null intent is ignored
        @JvmStatic
        fun loggedStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the collecting job from onStart so that onStop can cancel it.
     */
    private var collectJob: Job? = null

    private val viewModel by lazy { DashboardViewModel() }
    private val adapter by lazy { SectionAdapter() }

    private val doneButton by lazy { findViewById<TextView>(R.id.btn_done) }
    private val sectionList by lazy { findViewById<RecyclerView>(R.id.rv_sections) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        setContentView(R.layout.activity_dashboard)

        viewModel.setSdk(
            AdSdk.valueFrom(intent?.getIntExtra("MEDIATION", -1))
        )

        // Runs after setSdk, so the SDK is set before the refresh begins.
        viewModel.launchRefresh()

        setupViews()
    }

    override fun onStart() {
        super.onStart()
        observeItems()
    }

    override fun onStop() {
        super.onStop()
        collectJob?.cancel()
    }

    private fun observeItems() {
        // This scope is not tied to the activity, so without the cancel in onStop collection would
        // go on after the screen stops.
        collectJob = AppScopes.scope.get().launch {
            // collectLatest drops an older emission's handling when a newer list arrives.
            viewModel.sections.collectLatest { sections -> adapter.setSections(sections) }
        }
    }

    private fun setupViews() {
        // Safe calls allow for findViewById returning null when the layout lacks the id.
        doneButton?.setOnClickListener { finish() }
        sectionList?.adapter = adapter
    }
}
