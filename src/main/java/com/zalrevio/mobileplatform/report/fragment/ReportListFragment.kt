/*
 * Shows a pageable list of work reports for one filter. onCreateView reads the filter from the
 * arguments, registers a local broadcast receiver, builds the list and starts a pull-down load.
 * refresh and loadMore send ReportHttpService a copy of the current filter that differs only in
 * paging key and pull direction. The result comes back as a FilterBean message to handleMessage,
 * which replaces or appends adapter rows and stores the returned filter. resetUI then reads that
 * filter to decide whether more can be loaded. Edit and delete broadcasts patch or remove rows in
 * place, and a row click opens the detail screen with every loaded report.
 */
package com.zalrevio.mobileplatform.report.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.showToast
import com.unregisterReceiver
import com.zalrevio.weizhushou.R
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.fragment.BaseFragment
import com.zalrevio.mobileplatform.report.activity.ReportDetailActivity
import com.zalrevio.mobileplatform.report.adapter.ReportListAdapterNew
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.mobileplatform.report.entity.PullWay
import com.zalrevio.mobileplatform.report.entity.QueryDirect
import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.mobileplatform.report.http.ReportHttpService
import com.zalrevio.util.ListUtil
import com.zalrevio.util.ToastUtil
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Calendar

class ReportListFragment : BaseFragment() {

    private lateinit var listView : View
    private lateinit var emptyView : TextView

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var pullHeader: ClassicsHeader
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: ReportListAdapterNew
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Holds the current query. Each successful response replaces it, so its list and totalCount
     * always describe the most recent response.
     */
    private var filterBean : FilterBean = FilterBean()

    /**
     * Holds the user ids that already received a write tip in the loaded rows. It is cleared on
     * pull-down and in initData, so tips are recomputed from the first page.
     */
    private val writeTagList = arrayListOf<String>()

    /**
     * GET_WORK_REPORT_LIST_SUCCESS carries the result. Any other value shows the error toast.
     * resetUI runs after every message, even a null one, so the refresh and load spinners always
     * stop.
     */
    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            if (msg.what == ReportHttpService.GET_WORK_REPORT_LIST_SUCCESS) {
                msg.obj?.apply {
                    if (this is FilterBean) {
                        // The returned bean becomes the stored filter. From here on,
                        // filterBean.list holds only this response's page, not the whole adapter
                        // content.
                        filterBean = this

                        // A pull-down starts over, so the tip bookkeeping and the old rows are
                        // cleared before the new page is tagged.
                        if (filterBean.pullWay == PullWay.PULL_DOWN) {
                            writeTagList.clear()
                            mAdapter.data.clear()
                        }

                        // Only the first unwritten report of each user shows the write tip
                        filterBean.list?.apply {
                            forEach {
                                // Example: unwritten rows from users A, A and then a written row
                                // from B get tips 1, 0, 0. Because writeTagList survives appended
                                // pages, a user tagged on page one gets no tip on later pages.
                                if (it.isWrite == 0 && !writeTagList.contains(it.wzsUserId)) {
                                    it.showWriteTip = 1
                                    writeTagList.add(it.wzsUserId)
                                } else {
                                    it.showWriteTip = 0
                                }
                            }
                        }

                        if (filterBean.pullWay == PullWay.PULL_DOWN) {
                            mAdapter.setNewInstance(filterBean.list)
                        } else {
                            filterBean.list?.apply {
                                // An empty page is not appended. The spinners are still stopped by
                                // resetUI below.
                                if (isNotEmpty()) {
                                    mAdapter.addData(this)
                                }
                            }
                        }
                    }
                }
            } else {
                ToastUtil.showToastDefault(R.string.wr_get_work_reports_error)
            }
        }
        resetUI()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initData must run before initView, because initView reads filterBean.type to configure
        // the refresh switch and the adapter.
        initData()
        listView = inflater.inflate(R.layout.fragment_report_list, container, false)
        initView()
        refresh()
        return listView
    }

    private fun initData() {
        writeTagList.clear()

        arguments?.apply {
            // If arguments exist but lack "filterBean", this throws. Without arguments, the
            // default FilterBean stays in use.
            filterBean = getParcelable("filterBean")!!
        }
        val filter = IntentFilter()
        filter.addAction("EDIT_WORK_REPORT_ACTION")
        filter.addAction("DELETE_WORK_REPORT_ACTION")
        // The receiver is registered against the context held by MySoftDataManager and is released
        // in onDestroy.
        LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context).registerReceiver(receiver, filter)
    }

    private fun initView() {
        emptyView = listView.findViewById(R.id.emptyView)

        refreshLayout = listView.findViewById(R.id.refreshLayout)
        // Search lists cannot be pulled to refresh. Load-more stays off until resetUI enables it
        // after a response.
        refreshLayout.setEnableRefresh(filterBean.type != ListType.SEARCH.value())
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { refresh() }
        refreshLayout.setOnLoadMoreListener { loadMore() }
        pullHeader = listView.findViewById(R.id.pullHeader)
        pullHeader.setLastUpdateTime(Calendar.getInstance().time)

        recyclerView = listView.findViewById(com.zalrevio.common.R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        mAdapter = ReportListAdapterNew()
        mAdapter.setReportType(filterBean.type)
        recyclerView.adapter = mAdapter

        mAdapter.addChildClickViewIds(R.id.clickLayout)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.clickLayout) {
                val intent = Intent(activity, ReportDetailActivity::class.java)
                // The detail screen gets a copy of the filter whose list is every loaded row,
                // together with the clicked index, so it can page through them.
                val bean = filterBean.copyWith()
                bean.list = arrayListOf()
                bean.list?.addAll(mAdapter.data)
                intent.putExtra("filterBean", bean)
                intent.putExtra("initIndex", position)
                startActivity(intent)
            }
        }
    }

    private fun refresh() {
        // When offline, no request is sent. The spinners are stopped and a toast is shown instead.
        if (NewHttpUtil.getInstance().netStatus === NetWorkUtil.NetType.noneNet) {
            resetUI()
            showToast(R.string.no_net)
        } else {
            // Works on a copy, so the stored filter changes only when the response arrives. An
            // empty queryKey asks for the first page.
            val bean = filterBean.copyWith()
            bean.apply {
                queryKey = ""
                queryDirect = QueryDirect.BACKWARD.ordinal
                list = null
                pullWay = PullWay.PULL_DOWN
            }
            ReportHttpService.getWorkReportList(context, mHandler, bean)
        }
    }

    private fun loadMore() {
        if (NewHttpUtil.getInstance().netStatus === NetWorkUtil.NetType.noneNet) {
            resetUI()
            showToast(R.string.no_net)
        } else {
            val bean = filterBean.copyWith()
            bean.apply {
                if (!ListUtil.isEmpty(mAdapter.data)) {
                    // The last loaded row's queryKey serves as the cursor for the next backward
                    // page. An empty adapter falls back to the first-page request.
                    queryKey = mAdapter.data[mAdapter.data.size - 1].queryKey
                } else {
                    queryKey = ""
                }
                queryDirect = QueryDirect.BACKWARD.ordinal
                list = null
                pullWay = PullWay.PULL_UP
            }
            ReportHttpService.getWorkReportList(context, mHandler, bean)
        }
    }

    private fun resetUI() {
        // Shared by every response path and by the offline branches, so both spinners are always
        // stopped.
        emptyView.visibility = if (mAdapter.itemCount > 0) View.GONE else View.VISIBLE
        // Compares the size of the last response's list with totalCount. Example: a page of 20
        // with totalCount 57 gives 20 < 57, so load-more is enabled. A null list counts as 0.
        refreshLayout.setEnableLoadMore((filterBean.list?.size ?: 0) < filterBean.totalCount)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "EDIT_WORK_REPORT_ACTION" -> {
                    val changeReportBean = intent.getParcelableExtra<ReportBean?>("changeReportBean")
                    if (changeReportBean != null) {
                        // firstOrNull increments position once for each row it tests, so on a
                        // match position equals that row's index. Example: a match in the third
                        // row gives 2.
                        var position = -1
                        var needChangeReportBean = if (!ListUtil.isEmpty(mAdapter.data)) {
                            mAdapter.data.firstOrNull {
                                position ++
                                changeReportBean.reportId == it.reportId
                            }
                        } else {
                            null
                        }
                        if (needChangeReportBean != null) {
                            // Only content and images are copied onto the existing row object.
                            // Everything else keeps its loaded value.
                            needChangeReportBean.content = changeReportBean.content
                            needChangeReportBean.images = changeReportBean.images
                            if (ListUtil.isNotOutOfBounds(mAdapter.data, position)) {
                                // The row index is converted to a child index. Example: row 7 with
                                // first visible row 5 gives child 2. Rows outside the visible
                                // children are not touched here.
                                val visiblePosition = position - this@ReportListFragment.linearLayoutManager.findFirstVisibleItemPosition()
                                if (visiblePosition >= 0 && visiblePosition < this@ReportListFragment.recyclerView.childCount) {
                                    val view = this@ReportListFragment.recyclerView.getChildAt(visiblePosition)
                                    if (view != null) {
                                        // The TextView is found through an id from the XPopup
                                        // library's R class. If the view is not found, the text
                                        // stays as it was.
                                        val contentTv = view.findViewById<TextView?>(com.lxj.xpopup.R.id.content)
                                        contentTv?.text = needChangeReportBean.content
                                    }
                                }
                            }
                        }
                    }
                }

                "DELETE_WORK_REPORT_ACTION" -> {
                    val deleteReportBean = intent.getParcelableExtra<ReportBean>("deleteReportBean")
                    if (deleteReportBean != null) {
                        val needDeleteReportBean = if (!ListUtil.isEmpty(mAdapter.data)) {
                            mAdapter.data.firstOrNull {
                                deleteReportBean.reportId == it.reportId
                            }
                        } else {
                            null
                        }
                        // If no row matched, needDeleteReportBean is null and nothing is removed.
                        // The full notify and the empty-view update still run.
                        mAdapter.data.remove(needDeleteReportBean)
                        mAdapter.notifyDataSetChanged()
                        emptyView.visibility = if (mAdapter.itemCount > 0) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the receiver registration done in initData.
        unregisterReceiver(receiver)
    }


}
