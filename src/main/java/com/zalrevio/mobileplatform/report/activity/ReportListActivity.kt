/*
 * Shows the work-report screen as two swipeable ReportListFragment pages, received and sent, with
 * a tab indicator above them. Each page differs only in the FilterBean type placed in its
 * "filterBean" argument. The header's right button opens WriteReportActivity, and the filter text
 * opens ReportFilterActivity. initFragments must run before initPager, because the pager adapter,
 * the page limit and the indicator count all read the fragments list. Selecting a page, by swiping
 * or by tapping a title, notifies the fragment at that index.
 */
package com.zalrevio.mobileplatform.report.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.base.SimplePageChangeListener
import com.zalrevio.mobileplatform.fragment.BaseFragment
import com.zalrevio.mobileplatform.report.adapter.ReportPageAdapter
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.mobileplatform.report.fragment.ReportListFragment
import com.zalrevio.weizhushou.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ReportListActivity : SoftBaseActivity() {

    private var titleName: String? = null

    private lateinit var pageAdapter: ReportPageAdapter
    private lateinit var fragments: ArrayList<BaseFragment>

    override fun onCreateView(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_report_list)

        initData()

        initView()
    }

    private fun initData() {
        // The non-null cast requires getValue to return a String; a null or any other type throws
        // here.
        titleName = SpfUtil.getValue("work_report_app_name", "") as String

        // An empty or blank stored name falls back to the default work-report title.
        if (titleName.isNullOrBlank()) {
            titleName = getString(R.string.wr_work_report)
        }
    }

    private fun initView() {

        setLeftLableText(titleName)

        setLeftLabelVisibility(View.VISIBLE)

        setDividerVisibility(View.VISIBLE)

        setRightOneVisibility(View.GONE)

        setRightTwoVisibility(View.VISIBLE)

        setRightTwoTextColor(ContextCompat.getColor(this, R.color.bg_login_normal))

        setRightTwoContent(R.string.wr_write_report)

        // The right button is wrap-content wide and 20dp tall, converted to pixels, with a 12dp
        // right margin.
        var params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(20f)
        )

        params.rightMargin = DensityUtils.dip2px(12f)

        setRightTwoLayoutParams(params)

        setRightTwoLayoutClickListener {
            startActivity(Intent(this, WriteReportActivity::class.java))
        }

        findViewById<TextView>(R.id.filter).setOnClickListener {

            // A count event is recorded under this fixed id before the filter screen opens.
            AnalysisUtil.eventTriggered(
                "20000_09_06",
                AnalysisUtil.EventType.EVENT_TYPE_COUNT
            )

            startActivity(Intent(this, ReportFilterActivity::class.java))

        }

        initFragments()

        initPager()
    }

    private fun initFragments() {

        // The order in this list sets page order: index 0 is received and index 1 is sent. The
        // titles in getTitleView rely on that same order.
        var fragment = Fragment.instantiate(
            this,
            ReportListFragment::class.java.name
        ) as ReportListFragment

        var bundle = Bundle()

        val filterBean = FilterBean()

        filterBean.type = ListType.RECEIVED.value()

        bundle.putParcelable("filterBean", filterBean)

        fragment.arguments = bundle

        var fragment1 = Fragment.instantiate(
            this,
            ReportListFragment::class.java.name
        ) as ReportListFragment

        // A new Bundle is used so the first fragment's arguments are not overwritten by the second
        // filter.
        bundle = Bundle()

        val filterBean1 = FilterBean()

        filterBean1.type = ListType.SEND.value()

        bundle.putParcelable("filterBean", filterBean1)

        fragment1.arguments = bundle

        fragments = arrayListOf(fragment, fragment1)

    }

    /**
     * position comes from the ViewPager and indexes fragments directly, so pages and list entries
     * must stay in the same order.
     */
    private fun onTabSelected(position: Int) {

        (fragments[position]).onFragmentSelected()

    }

    private fun initPager() {
        pageAdapter = ReportPageAdapter(fragments, supportFragmentManager)
        // The listener forwards each page selection to onTabSelected.
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : SimplePageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                onTabSelected(position)
            }
        })
        findViewById<ViewPager>(R.id.pager).adapter = pageAdapter
        // The limit equals the page count (2), so neither list fragment is torn down when the user
        // switches tabs.
        findViewById<ViewPager>(R.id.pager).offscreenPageLimit = fragments.size

        initIndicator()
    }

    private fun initIndicator() {

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The number of titles follows the fragments list, so adding a page also needs a
            // matching title case below.
            override fun getCount(): Int = fragments.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // Index 0 is titled received and index 1 sent; any other index gets a blank title.
                when (index) {
                    0 -> {
                        titleView.text = getString(R.string.wr_work_receive)
                    }

                    1 -> {
                        titleView.text = getString(R.string.wr_work_send)
                    }

                    else -> {
                        titleView.text = ""
                    }
                }
                titleView.textSize = 16f
                titleView.normalColor = Color.parseColor("#212121")
                titleView.selectedColor = ContextCompat.getColor(this@ReportListActivity, R.color.bg_login_normal)
                // Tapping a title only moves the pager; the page-change listener then notifies the
                // selected fragment.
                titleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.pager).currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                // 1.3dp is converted to whole pixels, then passed as a float line height.
                indicator.lineHeight = DensityUtils.dip2px(1.3f).toFloat()
                indicator.setColors(ContextCompat.getColor(this@ReportListActivity, R.color.bg_login_normal))
                return indicator
            }
        }

        // The navigator is attached before its title container is configured on the next line.
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        commonNavigator.titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_NONE
        // Binding makes the indicator line and title colours follow the pager's scroll and
        // selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator), findViewById<ViewPager>(R.id.pager))
    }

    /**
     * No messages are handled on this screen.
     */
    override fun handleMessage(msg: Message) {
    }
}
