/*
 * Quick-query screen that collects people and a date range into a FilterBean and opens
 * ReportFilterResultActivity. CHHelper holds the shared person selection: the grid adapter mirrors
 * it, and chListener keeps the two in step when the chooser finishes or is cancelled. The grid
 * always ends with a sentinel "add" cell, identified by addId. initData must run before initView,
 * because the listeners read chParam and filterBean and chListener is registered before the
 * adapter exists.
 */
package com.zalrevio.mobileplatform.report.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Html
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.contact.entity.CHListener
import com.zalrevio.mobileplatform.contact.entity.CHParam
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE
import com.zalrevio.mobileplatform.contact.entity.SubContact
import com.zalrevio.mobileplatform.contact.entity.TypeContact
import com.zalrevio.mobileplatform.report.adapter.FilterAdapterNew
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.pickview.DatePicker
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R

import java.util.Calendar

import kotlin.math.floor

import kotlinx.android.synthetic.main.activity_report_filter.*

import org.apache.cordova.MContact.CHHelper

/*
 * 快速查询
 */
class ReportFilterActivity : SoftBaseActivity() {

    private val TAG = "ReportFilterActivity"

    /**
     * Set in initView; chListener callbacks touch it, so they must not fire before initView runs.
     */
    private lateinit var adapter: FilterAdapterNew

    /**
     * Passed to the chooser as its maximum and also shown in the limit tip.
     */
    private val CHOOSE_PERSON_LIMIT_COUNT = 100

    /**
     * Sentinel wzsUserId for the trailing add cell; every check against it ignores case.
     */
    private val addId = "jump_to_choose_person"

    /**
     * Grid columns that fit at 70 dp each. For example, a 1080 px screen with 70 dp = 210 px gives
     * 5.
     */
    private var columnCount = 0

    private lateinit var chParam: CHParam

    private lateinit var filterBean: FilterBean

    private lateinit var startDatePicker: DatePicker

    private lateinit var endDatePicker: DatePicker

    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_report_filter)
        initData()
        initView()
    }

    private fun initData() {
        columnCount = floor((DensityUtils.screenWidth / DensityUtils.dip2px(70f)).toDouble()).toInt()
        chParam = CHHelper.createCHParam(CH_TYPE.FILTER_WORK_REPORT)
        chParam.max = CHOOSE_PERSON_LIMIT_COUNT
        chParam.limitTip = getString(R.string.wr_filter_person_limit_tip, CHOOSE_PERSON_LIMIT_COUNT)
        // The shared helper is released and then initialised with this screen's parameters and
        // listener; confirm later reads its selected contacts.
        CHHelper.releaseSource()
        CHHelper.init(this, chParam, chListener)
        filterBean = FilterBean()
        // Marks the bean as a search-type list.
        filterBean.type = ListType.SEARCH.value()
    }

    private fun initView() {
        setLeftLableText(R.string.wr_filter)
        setLeftLabelVisibility(View.VISIBLE)
        // The tip string is rendered as HTML.
        chooseTip.text =
            Html.fromHtml(getString(R.string.wr_choose_person_tip))

        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = GridLayoutManager(this, columnCount)
        adapter = FilterAdapterNew()
        // The grid starts with only the add cell.
        val last = SubContact()
        last.wzsUserId = addId
        adapter.data.add(last)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val subContact = adapter.getItem(position)
            // Tapping the add cell copies every shown contact into CHHelper before opening the
            // chooser, so the chooser starts from the grid's selection. Tapping a contact removes
            // it from both the grid and CHHelper.
            if (addId.equals(subContact?.wzsUserId, true)) {
                adapter.data.forEach {
                    if (!it.wzsUserId.equals(addId, true)) {
                        CHHelper.addChoose(it)
                    }
                }
                CHHelper.jumpToChoose()
            } else {
                adapter.remove(position)
                adapter.notifyDataSetChanged()
                CHHelper.removeChoose(subContact)
            }

        }

        // The pickers must exist before these listeners can fire, since the lateinit fields are
        // read on click; the isShowing check stops a second show on repeated taps.
        initStartDatePicker()
        initEndDatePicker()
        startTimeLayout.setOnClickListener {
            if (!startDatePicker.isShowing) {
                startDatePicker.show()
            }
        }
        endTimeLayout.setOnClickListener {
            if (!endDatePicker.isShowing) {
                endDatePicker.show()
            }
        }

        cancel.setOnClickListener {
            finish()
        }
        confirm.setOnClickListener {
            // Accepts either no dates or both dates. The start must not sort after the end when
            // they are compared as "year-month-day" strings.
            val startTime = filterBean.startTime
            if (!startTime.isNullOrBlank()
                && filterBean.endTime.isNullOrBlank()
            ) {
                ToastUtil.showToastDefault(R.string.wr_filter_time_error_tip1)
                return@setOnClickListener
            }

            if (startTime.isNullOrBlank()
                && !filterBean.endTime.isNullOrBlank()
            ) {
                ToastUtil.showToastDefault(R.string.wr_filter_time_error_tip2)
                return@setOnClickListener
            }

            if (!startTime.isNullOrBlank()
                && !filterBean.endTime.isNullOrBlank()
            ) {
                if (startTime.compareTo(filterBean.endTime) > 0) {
                    ToastUtil.showToastDefault(R.string.wr_filter_time_error_tip3)
                    return@setOnClickListener
                }
            }

            // The user list is rebuilt from CHHelper on each confirm, so repeated confirms do not
            // duplicate IDs.
            filterBean.users.clear()
            for (i in CHHelper.getContact().indices) {
                filterBean.users.add(CHHelper.getContact()[i].wzsUserId)
            }
            val intent = Intent(this, ReportFilterResultActivity::class.java)
            intent.putExtra("filterBean", filterBean)
            startActivity(intent)
        }

    }

    override fun handleMessage(msg: Message?) {
    }

    /**
     * 开始日期
     */
    private fun initStartDatePicker() {
        // Selectable range runs from the first day of the month three months back to today;
        // Calendar.MONTH is zero-based, hence the +1. For example, if today falls in month 5, the
        // range starts on day 1 of month 2.
        val picker = DatePicker(this)
        picker.isResetWhileWheel = false
        val current = Calendar.getInstance()
        current.add(Calendar.MONTH, -3)
        picker.setRangeStart(
            current.get(Calendar.YEAR),
            current.get(Calendar.MONTH) + 1,
            1
        )

        val current2 = Calendar.getInstance()
        picker.setRangeEnd(
            current2.get(Calendar.YEAR),
            current2.get(Calendar.MONTH) + 1,
            current2.get(Calendar.DAY_OF_MONTH)
        )

        picker.topLineColor = ContextCompat.getColor(this, R.color.default_divider)
        picker.labelTextColor = ContextCompat.getColor(this, R.color.bg_dark)
        picker.dividerColor = ContextCompat.getColor(this, R.color.bg_login_normal)
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
            override fun onDatePicked(
                requestCode: Int,
                year: String?,
                month: String?,
                day: String?
            ) {
                LogUtil.i(TAG, "year=" + year + ",month=" + month + ",day=" + day)
                // Updates both the visible label and the bean that confirm validates.
                startTimeLabel.text = "$year-$month-$day"
                filterBean.startTime = "$year-$month-$day"
            }

        })
        startDatePicker = picker

    }

    /**
     * 结束日期
     */
    private fun initEndDatePicker() {
        // Uses the same range and styling as the start picker.
        val picker = DatePicker(this)
        picker.isResetWhileWheel = false
        val current = Calendar.getInstance()
        current.add(Calendar.MONTH, -3)
        picker.setRangeStart(
            current.get(Calendar.YEAR),
            current.get(Calendar.MONTH) + 1,
            1
        )

        val current2 = Calendar.getInstance()
        picker.setRangeEnd(
            current2.get(Calendar.YEAR),
            current2.get(Calendar.MONTH) + 1,
            current2.get(Calendar.DAY_OF_MONTH)
        )

        picker.topLineColor = ContextCompat.getColor(this, R.color.default_divider)
        picker.labelTextColor = ContextCompat.getColor(this, R.color.bg_dark)
        picker.dividerColor = ContextCompat.getColor(this, R.color.bg_login_normal)
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
            override fun onDatePicked(
                requestCode: Int,
                year: String?,
                month: String?,
                day: String?
            ) {
                LogUtil.i(TAG, "year=" + year + ",month=" + month + ",day=" + day)
                endTimeLabel.text = "$year-$month-$day"
                filterBean.endTime = "$year-$month-$day"
            }

        })
        endDatePicker = picker

    }

    private val chListener = object : CHListener {

        override fun onSelect(typeContact: TypeContact): Boolean {
            return false
        }

        override fun onCancel() {
            // Cancel resets CHHelper's selection to the contacts shown in the grid, which is left
            // as it is.
            CHHelper.getContact().clear()
            adapter.data.forEach {
                if (!it.wzsUserId.equals(addId, true)) {
                    CHHelper.addChoose(it)
                }
            }
        }

        // Rebuilds the grid from CHHelper's final selection and appends the add cell last to keep
        // the sentinel at the end.
        override fun onFinish() {
            val list = mutableListOf<SubContact>()
            list.addAll(CHHelper.getContact())
            val last = SubContact()
            last.wzsUserId = addId
            list.add(last)
            adapter.data.clear()
            adapter.setNewData(list)
        }

    }
}
