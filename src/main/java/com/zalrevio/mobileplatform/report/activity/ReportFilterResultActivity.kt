/*
 * Shows a filtered report list. It reads the FilterBean parcelable from the launching intent and
 * hands it to a ReportListFragment as its "filterBean" argument. It then shows the fragment in the
 * base activity's content container. initData must run before initView, because the fragment's
 * arguments are built from the field that initData sets.
 */
package com.zalrevio.mobileplatform.report.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.fragment.ReportListFragment
import com.zalrevio.weizhushou.R

class ReportFilterResultActivity : SoftBaseActivity() {

    private lateinit var reportListFragment: ReportListFragment

    private var filterBean: FilterBean? = null

    override fun onCreateView(savedInstanceState: Bundle?) {

        initData()

        initView()
    }

    private fun initData() {

        val intent = this.intent

        intent?.let {
            this.filterBean = it.getParcelableExtra("filterBean")
        }
    }

    private fun initView() {

        setLeftLableText(R.string.wr_filter_result)

        setLeftLabelVisibility(View.VISIBLE)

        // The fragment is only created when the container is empty, so a recreated activity reuses
        // the restored fragment instead of adding a second one. On that path reportListFragment
        // stays uninitialized.
        if (supportFragmentManager.findFragmentById(getContendId()) == null) {
            reportListFragment = ReportListFragment()

            var tempFilterBean = this.filterBean

            // If the intent carried no filter, the fragment gets no arguments at all.
            tempFilterBean?.let {
                val bundle = Bundle()
                bundle.putParcelable("filterBean", it)
                reportListFragment.arguments = bundle
            }

            showFragment(getContendId(), reportListFragment)
        }

    }

    override fun handleMessage(msg: Message) {

    }
}
