/*
 * Shows work reports one page at a time in a non-swipeable pager, with previous and next buttons
 * that page through the loaded list and fetch more from the server when the first or last loaded
 * item is passed. When opened from a message, the report list is fetched by getReportDetail;
 * otherwise it arrives in the launching intent's filterBean. Every network result comes back
 * through mHandler into handleMessage, which inserts pages, shows empty or error views, or
 * finishes after a delete. filterBean holds the latest query state and is replaced after each
 * successful detail or paging response. An "EDIT_WORK_REPORT_ACTION" local broadcast patches the
 * visible page in place, and a successful delete is announced with DELETE_WORK_REPORT_ACTION.
 */
package com.zalrevio.mobileplatform.report.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.utils.PinYinUtil
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.contact.entity.SubContact
import com.zalrevio.mobileplatform.contact.net.ContactManager
import com.zalrevio.mobileplatform.im.util.ImHelper
import com.zalrevio.mobileplatform.report.LoadReportImgUtil
import com.zalrevio.mobileplatform.report.ReportDateUtil
import com.zalrevio.mobileplatform.report.adapter.ImgGridAdapter
import com.zalrevio.mobileplatform.report.adapter.ReportDetailPageAdapter
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.entity.FromType
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.mobileplatform.report.entity.QueryDirect
import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.mobileplatform.report.http.ReportHttpService
import com.zalrevio.mobileplatform.share.util.ShareUtil
import com.zalrevio.util.DrawableUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.util.ViewUtil
import com.zalrevio.widget.MySoftPop
import com.zalrevio.widget.NoScrollViewPager
import com.zalrevio.widget.popwindow.EasyPopup
import com.zalrevio.weizhushou.R
import com.photoselector.model.PhotoModel
import com.photoselector.ui.BasePhotoPreviewActivity
import com.photoselector.ui.PhotoPreviewActivity
import com.photoselector.util.CommonUtils
import com.showToast

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The receiver is registered in initData and unregistered in onDestroy, and the executor is
 * created in initData and shut down in onDestroy, so every created instance must run onCreateView
 * before it is destroyed.
 */
class ReportDetailActivity : SoftBaseActivity() {

    private val TAG = "ReportDetailActivity"

    companion object{
        /**
         * Local broadcast action sent after a successful delete, carrying the deleted bean under
         * the extra "deleteReportBean".
         */
        const val DELETE_WORK_REPORT_ACTION = "DELETE_WORK_REPORT_ACTION"
    }

    /**
     * Query state used to build the next paging request; it starts from the intent and is replaced
     * by each successful response.
     */
    private var filterBean: FilterBean? = null
    /**
     * Page to show first, read from the intent's "initIndex" and only applied if it lies inside
     * the loaded list.
     */
    private var initIndex = 0
    //创建一个Executor
    private lateinit var executorService: ExecutorService

    /**
     * Read once when the activity is constructed; it is compared case-insensitively with each
     * report's wzsUserId to decide whether the report is the user's own.
     */
    private val selfWzsUserId = SpfUtil.getValue("wzs_user_id", "") as String

    /**
     * lateinit, assigned in initView; any handler message or broadcast that reads it must arrive
     * after initView has run.
     */
    private lateinit var adapter: ReportDetailPageAdapter

    // 图片占位
    private val requestOptions = RequestOptions()
            .placeholder(R.drawable.img_placeholder_6)
            .error(R.drawable.img_placeholder_6)

    /**
     * 是否显示“全部”选项
     */
    private var showLookAll: Boolean = false

    /**
     * The order matters: initData fills filterBean and initIndex, which initView reads, and
     * initView creates the adapter that the detail response in handleMessage writes into.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_report_detail)
        initData()
        initView()
        getReportDetail()
    }

    /**
     * Only reports opened from a message are fetched here; for other sources the list already
     * arrived in the intent and initView has shown it.
     */
    private fun getReportDetail() {
        val bean = filterBean
        if (bean != null && bean.from == FromType.MSG.ordinal){
            // When offline, no request is sent and the error view stays visible until the activity
            // is reopened.
            if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet){
                ToastUtil.showToastDefault(R.string.no_net)
                findViewById<View>(R.id.httpErrorView).visibility = View.VISIBLE
            }else{
                ReportHttpService.getReportDetail(this,mHandler,bean)
            }
        }
    }

    /**
     * The progress dialog is hidden for every message, whether it succeeded or failed, because
     * paging and delete both show it before sending a request.
     */
    override fun handleMessage(msg: Message?) {
        hideProgressDialog()
        if (msg != null){
            when(msg.what){
                //接收分页数据 查询上一页或下一页
                ReportHttpService.GET_WORK_REPORT_LIST_SUCCESS -> {
                    // A paging response with an empty list means there is nothing further in that
                    // direction, so only a tip dialog is shown and the pager stays where it is.
                    if (msg.obj != null){
                        val bean = msg.obj as? FilterBean
                        if (bean != null){
                            //查询“上一条数据”或“下一条数据”
                            if (bean.list.isNullOrEmpty()){
                                showFirstOrLastTip(bean.queryDirect)
                            }else{
                                // Forward results go in front of the current data. Paging back is
                                // only requested at index 0, so with 3 new items the old first
                                // item moves to index 3 and goIndex is 0 + 3 - 1 = 2, the new item
                                // directly before it. Backward results are appended after the last
                                // item, so with 5 items and the current index 4 goIndex is 5, the
                                // first new item.
                                val goIndex = if (bean.queryDirect == QueryDirect.FORWARD.ordinal){
                                    findViewById<NoScrollViewPager>(R.id.detailPage).currentItem + bean.list!!.size - 1
                                }else{
                                    findViewById<NoScrollViewPager>(R.id.detailPage).currentItem + 1
                                }
                                /**
                                 * 在哪一个位置添加新数据
                                 * 如果是查询上一条，新的数据应该添加到原数据之前
                                 * 如果是查询下一条，新的数据应该添加到原数据之后
                                 */
                                val position = if (bean.queryDirect == QueryDirect.FORWARD.ordinal){
                                    // Forward results are inserted at the head of the data list.
                                    0
                                }else{
                                    // Backward results are added after the current data, at index
                                    // data.size.
                                    adapter.data.size
                                }
                                setDataAndLocate(bean.list, position, goIndex)
                            }
                            // The response bean becomes the new query state, so the next paging
                            // request starts from it.
                            filterBean = bean
                        }
                    }
                }
                // Message code 9 only makes the empty view visible.
                9 -> {
                    findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                }
                ReportHttpService.GET_REPORT_DETAIL_FAIL -> {
                    findViewById<View>(R.id.httpErrorView).visibility = View.VISIBLE
                }
                //获取日志成功
                ReportHttpService.GET_REPORT_DETAIL_SUCCESS -> {
                    //data -- FilterBean
                    findViewById<View>(R.id.emptyView).visibility = View.GONE
                    // A successful detail load replaces all pages, starting at position 0. It also
                    // shows the "more" button, which initView hides for reports opened from a
                    // message.
                    findViewById<View>(R.id.httpErrorView).visibility = View.GONE
                    val bean = msg.obj as? FilterBean
                    if (bean != null){
                        adapter.data.clear()
                        adapter.setData(bean.list, 0)
                        setRightTwoVisibility(View.VISIBLE)
                        filterBean = bean
                    }
                }
                //删除成功
                ReportHttpService.DELETE_REPORT_SUCCESS -> {
                    // The bean sent in the broadcast is the one at the pager's current index when
                    // the response arrives, and the activity then closes.
                    ToastUtil.showToastDefault(R.string.wr_delete_success)
                    val intent = Intent(DELETE_WORK_REPORT_ACTION)
                    val bean = adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem]
                    intent.putExtra("deleteReportBean", bean)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    finish()
                }
                //删除失败
                6 -> {
                    // A non-blank server message is preferred for the failure toast, and the
                    // generic delete-failed text is used otherwise.
                    if (msg.obj is NewHttpUtil.BASE_RESPONSE){
                        val response = msg.obj as NewHttpUtil.BASE_RESPONSE
                        ToastUtil.showToastDefault(if (response.message.isNullOrBlank()){
                            getString(R.string.wr_delete_fail)
                        }else{
                            response.message
                        })
                    }else{
                        ToastUtil.showToastDefault(R.string.wr_delete_fail)
                    }
                }
            }
        }
    }

    private fun initData(){
        // A cached pool grows threads on demand; it is handed to LoadReportImgUtil for image loads
        // and shut down in onDestroy.
        executorService = Executors.newCachedThreadPool()
        //处理数据
        if (intent != null){
            // filterBean stays null if the extra is missing; initView then hides neither header
            // nor footer controls and shows an empty pager.
            filterBean = intent.getParcelableExtra("filterBean")
            initIndex = intent.getIntExtra("initIndex", 0)
        }

        val intentFilter = IntentFilter().apply {
            addAction("EDIT_WORK_REPORT_ACTION")
        }
        // Receiver is initialised as a property before onCreateView runs, so it is already set
        // here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter)
    }

    private val receiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when(it.action){
                    "EDIT_WORK_REPORT_ACTION" -> {
                        // The edit is applied only when its reportId matches the report on the
                        // current page; edits to other reports in the list are ignored.
                        val changeReportBean = it.getParcelableExtra<ReportBean>("changeReportBean")
                        val currentBean = adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem]
                        // The bean is updated in place, so the new content and images survive when
                        // this page is bound again later.
                        if (changeReportBean != null
                                && changeReportBean.reportId == currentBean.reportId ){
                            currentBean.content = changeReportBean.content
                            currentBean.images = changeReportBean.images
                            // adapter.currentView is the page view held by the adapter; it is
                            // refreshed directly because no rebind is triggered.
                            val view = adapter.currentView
                            if (view != null){
                                val tvContent = view.findViewById<TextView>(R.id.tvContent)
                                if (tvContent != null){
                                    tvContent.text = currentBean.content
                                }
                                val imgGridView = view.findViewById<RecyclerView>(R.id.imgGridView)
                                if (imgGridView != null){
                                    // The images field is a comma-separated string that is split
                                    // into one path per entry; null or empty gives an empty grid.
                                    initImgGridView(imgGridView,if (currentBean.images.isNullOrEmpty()) arrayListOf() else
                                        ArrayList(currentBean.images!!.split(",")))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initView(){
        // The "more" button starts hidden for message-sourced reports because their data is not
        // loaded until GET_REPORT_DETAIL_SUCCESS.
        setDividerVisibility(View.VISIBLE)
        setLeftLableText(R.string.wr_detail)
        setLeftLabelVisibility(View.VISIBLE)
        setRightOneVisibility(View.GONE)
        if (filterBean != null){
            if (filterBean!!.from == FromType.MSG.ordinal){
                setRightTwoVisibility(View.GONE)
            }else{
                setRightTwoVisibility(View.VISIBLE)
            }
        }
        setRightTwoTextColor(ContextCompat.getColor(this,R.color.bg_login_normal))
        setRightTwoContent(R.string.wr_more)
        // Gives the "more" label a fixed 20dp height and a 12dp right margin, both converted to
        // pixels.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(20f))
        layoutParams.rightMargin = DensityUtils.dip2px(12f)
        setRightTwoLayoutParams(layoutParams)
        setRightTwoLayoutClickListener {
            showMoreMenu()
        }

        findViewById<View>(R.id.emptyView).visibility = View.GONE
        findViewById<View>(R.id.httpErrorView).visibility = View.GONE

        adapter = ReportDetailPageAdapter(this)
        adapter.setBinderViewListener(bindViewListener)
        findViewById<NoScrollViewPager>(R.id.detailPage).adapter = adapter
        // Only logging is attached here; the previous and next labels are refreshed in
        // locateDetail rather than on page change.
        findViewById<NoScrollViewPager>(R.id.detailPage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                LogUtil.i(TAG, "onPageScrolled... position=$position,positionOffset=$positionOffset," +
                        "positionOffsetPixels=$positionOffsetPixels")
            }

            override fun onPageSelected(position: Int) {
                LogUtil.i(TAG,"onPageSelected... position=$position")
            }
        })
        // Inside the loaded list the button moves one page back locally; at index 0 it asks the
        // server for earlier reports.
        findViewById<RelativeLayout>(R.id.previousLayout).setOnClickListener {
            /**
             * 判断是否超过搜索列表的数据
             */
            if (findViewById<NoScrollViewPager>(R.id.detailPage).currentItem == 0){
                // When offline, only a toast is shown and the pager does not move.
                if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet){
                    showToast(R.string.no_net)
                }else{
                    // The dialog is closed by handleMessage when the paging response arrives.
                    showProgressDialog()
                    //更新queryKey
                    val filter = filterBean?.copyWith() ?: FilterBean()
                    // The request starts from filterBean.copyWith(), or a new FilterBean when
                    // there is none, with the direction set to FORWARD.
                    filter.apply {
                        queryDirect = QueryDirect.FORWARD.ordinal
                        if (!ListUtil.isEmpty(adapter.data)){
                            //当前详情的queryKey
                            queryKey = if (ListUtil.isNotOutOfBounds(adapter.data,findViewById<NoScrollViewPager>(R.id.detailPage).currentItem)){
                                // The current report's queryKey tells the server where to page
                                // from; an empty data list or an out-of-range index sends an empty
                                // key.
                                adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem].queryKey
                            }else{
                                ""
                            }
                        }else{
                            queryKey = ""
                        }
                    }
                    // The response arrives as GET_WORK_REPORT_LIST_SUCCESS in handleMessage.
                    ReportHttpService.getWorkReportList(this, mHandler, filter)
                }
            }else{
                // Moves back one page; locateDetail ignores indexes outside the data.
                locateDetail(findViewById<NoScrollViewPager>(R.id.detailPage).currentItem - 1)
            }
        }
        // With empty data, data.size - 1 is -1 and never equals currentItem, so a click falls
        // through to locateDetail(1), which does not move the pager.
        findViewById<RelativeLayout>(R.id.nextLayout).setOnClickListener {
            // A server request is sent only from the last loaded index; before that the button
            // just moves forward locally.
            if (findViewById<NoScrollViewPager>(R.id.detailPage).currentItem == adapter.data.size - 1){
                if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet){
                    ToastUtil.showToastDefault(R.string.no_net)
                }else{
                    showProgressDialog()
                    //更新queryKey
                    val filter = filterBean?.copyWith() ?: FilterBean()
                    filter.apply {
                        // BACKWARD makes handleMessage append the results and jump to the first
                        // new item.
                        queryDirect = QueryDirect.BACKWARD.ordinal
                        if (!ListUtil.isEmpty(adapter.data)){
                            queryKey = if (ListUtil.isNotOutOfBounds(adapter.data,findViewById<NoScrollViewPager>(R.id.detailPage).currentItem)){
                                adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem].queryKey
                            }else{
                                ""
                            }
                        }else{
                            queryKey = ""
                        }
                    }
                    ReportHttpService.getWorkReportList(this, mHandler, filter)
                }
            }else{
                // Moves forward one page within the already loaded data.
                locateDetail(findViewById<NoScrollViewPager>(R.id.detailPage).currentItem + 1)
            }
        }

        //底部按钮的显隐
        if (filterBean != null){
            if (filterBean!!.from == FromType.MSG.ordinal){
                // Reports opened from a message hide the bottom bar, so they cannot be paged.
                findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.VISIBLE
            }
        }

        // Inserts the intent's list at position 0 and jumps to initIndex, which also fills the
        // neighbour labels.
        setDataAndLocate(filterBean?.list, 0, initIndex)
    }

    private fun setPreText(){
        // Names the report before the current one; at index 0 the bounds check fails, and the
        // label is hidden.
        val userName = if (ListUtil.isNotOutOfBounds(adapter.data, findViewById<NoScrollViewPager>(R.id.detailPage).currentItem-1)){
            adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem-1].name
        }else{
            ""
        }
        // A neighbour with a null or empty name hides the label as well.
        if (userName.isNullOrEmpty()){
            findViewById<TextView>(R.id.previousLabel).visibility = View.GONE
            findViewById<TextView>(R.id.previousLabel).text = ""
        }else{
            findViewById<TextView>(R.id.previousLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.previousLabel).text = getString(R.string.wr_who_report,userName)
        }
    }

    private fun setNextText(){
        // Names the report after the current one; on the last page there is no neighbour, and the
        // label is hidden.
        val userName = if (ListUtil.isNotOutOfBounds(adapter.data,findViewById<NoScrollViewPager>(R.id.detailPage).currentItem+1)){
            adapter.data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem+1].name
        }else{
            ""
        }
        if (userName.isNullOrEmpty()){
            findViewById<TextView>(R.id.nextLabel).visibility = View.GONE
            findViewById<TextView>(R.id.nextLabel).text = ""
        }else{
            findViewById<TextView>(R.id.nextLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.nextLabel).text = getString(R.string.wr_who_report,userName)
        }
    }


    /**
     * newDataPosition is where the adapter is told to put the new items, and locatePosition is the
     * index to show after the insert.
     */
    private fun setDataAndLocate(newData: ArrayList<ReportBean>?,newDataPosition: Int,locatePosition: Int){
        adapter.setData(newData,newDataPosition)
        locateDetail(locatePosition)
    }


    private fun locateDetail(locatePosition: Int){
        // An out-of-range index leaves the pager where it is, but the labels and the analytics
        // event below still run.
        if (ListUtil.isNotOutOfBounds(adapter.data, locatePosition)){
            findViewById<NoScrollViewPager>(R.id.detailPage).currentItem = locatePosition
        }
        setPreText()
        setNextText()
        //数据分析
        AnalysisUtil.eventTriggered("20000_09_04",
                AnalysisUtil.EventType.EVENT_TYPE_COUNT)
    }


    /**
     * 显示第一条和最后一条的提示
     */
    private fun showFirstOrLastTip(queryDirect: Int){
        // FORWARD shows the "no previous report" text; any other direction shows the "no next
        // report" text.
        val config = MySoftPop.Config()
        config.content = if (queryDirect == QueryDirect.FORWARD.ordinal) R.string.wr_previous_already_tip else R.string.wr_next_already_tip
        MySoftPop.showOneBtnDialog(this, config)
    }

    private fun initImgGridView(imgGridView: RecyclerView, listData: ArrayList<String>){
        // Layout manager and adapter are created only once per grid, so a rebound or edited page
        // just swaps the path list through setData.
        if (imgGridView.layoutManager == null){
            // Five columns per row.
            imgGridView.layoutManager = GridLayoutManager(this,5)
        }
        if (imgGridView.adapter == null){
            val adapter = ImgGridAdapter(this, listData)
            adapter.setBinderViewListener(object : ImgGridAdapter.BinderViewListener{
                override fun onBinderView(holder: ImgGridAdapter.Holder, position: Int, data: ArrayList<String>) {
                    // Each cell gets the fixed square size that WriteReportActivity uses for its
                    // grid.
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.width = WriteReportActivity.GRID_ITEM_WH
                    layoutParams.height = WriteReportActivity.GRID_ITEM_WH
                    if (ListUtil.isNotOutOfBounds(data,position)){
                        // Images load on the activity's executor with the shared placeholder
                        // options.
                        LoadReportImgUtil.loadImg(this@ReportDetailActivity,data[position],requestOptions,holder.img,executorService)
                        // A tap opens the preview on all images of this grid, starting at the
                        // tapped position; adapter here is the grid's own ImgGridAdapter, not the
                        // pager adapter.
                        holder.img?.setOnClickListener{
                            val bundle = Bundle()
                            val photos: ArrayList<PhotoModel> = ArrayList()
                            for (path in adapter.data) {
                                val photoModel = PhotoModel()
                                photoModel.setImagePath(path)
                                photos.add(photoModel)
                            }
                            bundle.putSerializable("photos", photos)
                            bundle.putInt("position", position)
                            bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value())
                            bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value())
                            // Opens the preview in check mode with the plugin preview mode and
                            // mapRemoteToLocal set to true.
                            bundle.putBoolean("mapRemoteToLocal", true)

                            CommonUtils.launchActivity(this@ReportDetailActivity, PhotoPreviewActivity::class.java, bundle)
                        }
                        // The delete badge is hidden because this grid is read-only.
                        holder.delete?.visibility = View.GONE
                    }
                }
            })
            imgGridView.adapter = adapter
        }else{
            (imgGridView.adapter as ImgGridAdapter).setData(listData)
        }
    }

    /**
     * tvContent，
     * init:imgGridView
     */
    private val bindViewListener = object : ReportDetailPageAdapter.BinderViewListener{
        // Fills one pager page from the report at position; an out-of-range position leaves the
        // page untouched.
        override fun onBinderView(holder: ReportDetailPageAdapter.Holder, position: Int, data: java.util.ArrayList<ReportBean>) {
            if (ListUtil.isNotOutOfBounds(data, position)){
                val bean = data[position]
                //头像
                val avatar = holder.avatarView
                // Without an avatar URL, the avatar shows a default icon on a round background
                // derived from the full pinyin of the name; otherwise the background is cleared
                // and a thumbnail is loaded.
                if (avatar != null){
                    if (StringUtils.isNull(bean.avatar)) {
                        ViewUtil.setBackground(avatar, DrawableUtil.getDefaultRoundIconDrawable(PinYinUtil.getInstance().getFullPinYin(bean.name)))
                        avatar.setImageResource(R.drawable.avatar_default)
                    } else {
                        ViewUtil.setBackground(avatar, null)
                        ContactManager.showThumbnail(bean.avatar, avatar, R.drawable.avatar_net_default)
                    }
                    avatar.setOnClickListener {
                        val subContact = SubContact()
                        subContact.name = bean.name
                        subContact.avatar = bean.avatar
                        subContact.userId = bean.userId
                        // wzsUserId is passed on only when the report is the user's own; for other
                        // people the contact detail gets name, avatar and userId only.
                        if (selfWzsUserId.equals(bean.wzsUserId,true)){
                            subContact.wzsUserId = selfWzsUserId
                        }
                        ImHelper.jumpContactDetail(this@ReportDetailActivity,subContact)
                    }
                }
                //姓名+时间
                val nameTv = holder.nameView
                // The name line is the report time followed by the "who reported" text built from
                // the name.
                nameTv?.text = bean.reportTime + getString(R.string.wr_who_report, bean.name)
                //发送时间
                val sendTime = holder.timeView
                // sendTime is shown through ReportDateUtil, and an empty string is used when the
                // view has no context.
                sendTime?.text = if (sendTime?.context == null) "" else ReportDateUtil.dateDisplay(sendTime.context, bean.sendTime)

                val contentTv = holder.contentView
                contentTv?.apply {
                    // A blank report shows a centred "not reported" placeholder in the
                    // not-submitted colour instead of left-aligned content.
                    if (bean.content.isNullOrBlank()){
                        if (context != null){
                            contentTv.setTextColor(ContextCompat.getColor(context, R.color.wr_not_submit))
                        }
                        gravity = Gravity.CENTER
                        text = getString(R.string.wr_never_report)
                    }else{
                        if (context != null){
                            contentTv.setTextColor(ContextCompat.getColor(context, R.color.wr_content))
                        }
                        gravity = Gravity.LEFT
                        text = bean.content
                    }
                }
                //图片初始化
                val imgGridView = holder.imgGridView
                // Same comma-splitting as the edit broadcast, so a bound page and an edited page
                // build identical grids.
                if (imgGridView != null){
                    initImgGridView(imgGridView,if (bean.images.isNullOrEmpty()) arrayListOf() else
                        ArrayList(bean.images!!.split(",")))
                }
            }
        }
    }

    /**
     * 显示更多操作按钮
     */
    private fun showMoreMenu(){
        // Every option acts on the report of the current page when the popup opens; the menu is
        // centred over baseLayout with the background dimmed.
        EasyPopup.create()
                .setContentView(this,R.layout.view_wr_more)
                .setBackgroundDimEnable(true)
                .setFocusAndOutsideEnable(true)
                .setOnViewListener { contentView, popup ->
                    val data = adapter.data
                    // Indexes the current page directly, so the menu expects at least one loaded
                    // report.
                    val bean = data[findViewById<NoScrollViewPager>(R.id.detailPage).currentItem]
                    //看谁
                    val lookAll = contentView.findViewById<TextView>(R.id.lookAll)
                    val lookWho = contentView.findViewById<TextView>(R.id.lookWho)
                    //修改
                    val modify = contentView.findViewById<TextView>(R.id.modify)
                    //删除
                    val delete = contentView.findViewById<TextView>(R.id.delete)
                    //分享
                    val share = contentView.findViewById<TextView>(R.id.share)
                    //写日
                    val write = contentView.findViewById<TextView>(R.id.write)
                    //取消
                    val cancel = contentView.findViewById<TextView>(R.id.cancelTv)

                    // For the user's own report the menu offers modify and delete; for other
                    // people it offers "look at this person", "write" and optionally "all".
                    if (selfWzsUserId.equals(bean.wzsUserId,true)){
                        lookAll.visibility = View.GONE
                        lookWho.visibility = View.GONE
                        modify.visibility = View.VISIBLE
                        //编辑
                        modify.setOnClickListener {
                            // Opens the editor with this report; the saved edit returns through
                            // the EDIT_WORK_REPORT_ACTION receiver.
                            popup.dismiss()
                            val intent = Intent(this,WriteReportActivity::class.java)
                            intent.putExtra("reportBean", bean)
                            startActivity(intent)
                            AnalysisUtil.eventTriggered("20000_09_07",
                                    AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                        }
                        delete.visibility = View.VISIBLE
                        //删除
                        delete.setOnClickListener {
                            // Deletion needs a second confirmation in showDeleteConfirmDialog
                            // before any request is sent.
                            popup.dismiss()
                            //数据分析
                            AnalysisUtil.eventTriggered("20000_09_08", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                            showDeleteConfirmDialog(bean)
                        }
                        write.visibility = View.GONE
                    }else{
                        //是否显示“全部”
                        if (showLookAll){
                            // Opens the full report list and closes this screen.
                            lookAll.visibility = View.VISIBLE
                            lookAll.setOnClickListener {
                                popup.dismiss()
                                startActivity(Intent(this,ReportListActivity::class.java))
                                finish()
                            }
                        }else{
                            lookAll.visibility = View.GONE
                        }
                        lookWho.visibility = View.VISIBLE
                        lookWho.text = getString(R.string.wr_look_who_all,bean.name)
                        //查看谁的日志
                        lookWho.setOnClickListener {
                            // Opens a search-type filter limited to this report's author.
                            popup.dismiss()
                            val filter = FilterBean()
                            filter.type = ListType.SEARCH.value()
                            filter.users = arrayListOf(bean.wzsUserId)
                            val intent = Intent(this,ReportFilterResultActivity::class.java)
                            intent.putExtra("filterBean",filter)
                            startActivity(intent)
                        }
                        modify.visibility = View.GONE
                        delete.visibility = View.GONE
                        write.visibility = View.VISIBLE
                        //写日
                        write.setOnClickListener {
                            // Opens the editor with no report, so a new one is written.
                            popup.dismiss()
                            val intent = Intent(this,WriteReportActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    // Share is offered only when the report has content.
                    if (bean.content.isNullOrBlank()){
                        share.visibility = View.GONE
                    }else{
                        share.visibility = View.VISIBLE
                    }
                    //分享
                    share.setOnClickListener {
                        // The share text is the trimmed content cut to 50 characters: 120 trimmed
                        // characters share the first 50, and 30 characters share all 30.
                        popup.dismiss()
                        val shareTitle = getString(R.string.wr_who_report,bean.name)
                        val shareContent = if (bean.content.isNullOrBlank()) "" else if (bean.content.trim().length <= 50) bean.content.trim() else bean.content.trim().substring(0,50)
                        // The share link is built from the stored tenant id and this report's id
                        // through shareUrl.
                        val shareLogoUrl = shareUrl(SpfUtil.getValue("tenant_id", "") as String, bean.reportId)
                        val shareLocalLogo = R.mipmap.ic_launcher
                        val shareShortShateLogoUrl = Constant.getV3AddressURL("/images/yzs_qq_share.png")
                        val shareContentBean = ShareUtil.ShareContent(shareTitle, shareContent, shareLogoUrl, shareLocalLogo, shareShortShateLogoUrl)
                        // The allowed share targets are combined as OR-ed bit flags.
                        val shareUtil = ShareUtil(shareContentBean, ShareUtil.ShareWay.YZS.value() or
                                ShareUtil.ShareWay.WEIXIN.value() or
                                ShareUtil.ShareWay.WEIXINPYQ.value() or
                                ShareUtil.ShareWay.QQ.value(), ShareUtil.PanelType.WORK_REPORT_SHARE)
                        shareUtil.openShare(this)
                        //数据分析
                        AnalysisUtil.eventTriggered("20000_09_05",
                                AnalysisUtil.EventType.EVENT_TYPE_COUNT)
                    }
                    cancel.setOnClickListener { popup.dismiss() }
                }
                .apply()
                .showAtLocation(baseLayout, Gravity.CENTER,0,0)
    }

    /**
     * 删除日志
     */
    private fun showDeleteConfirmDialog(delete: ReportBean){
        // Tapping outside closes the dialog without deleting.
        val config = MySoftPop.Config()
        config.leftBtnLabel = R.string.cancel
        config.rightBtnLabel = R.string.wr_confirm
        config.outSideCancel = true
        config.content = R.string.wr_delete_tip
        config.rightClick = {
            if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet){
                // Offline, only a toast is shown and nothing is sent.
                ToastUtil.showToastDefault(R.string.no_net)
            }else{
                showProgressDialog()
                // Sends a one-item list; the result returns through handleMessage as success or
                // failure.
                ReportHttpService.deleteReport(this,mHandler,arrayListOf(delete))
            }
        }
        MySoftPop.showTwoBtnDialog(this,config)
    }

    /**
     * Builds the report page address from tenant id and report id; for tenant "t1" and report 42
     * the path is "/t1/home/work-report/show?report_id=42".
     */
    private val shareUrl = fun(tenantId: String, reportId: Int): String{
        return Constant.getV3AddressURL("/${tenantId}/home/work-report/show?report_id=${reportId}")
    }

    override fun onDestroy() {
        super.onDestroy()
        //当 shutdownNow()被调用后，它会尝试停止所有正在执行的任务，停止处理等待中的任务，会返回一个等待执行的任务列表给调用该方法的线程。
        executorService.shutdownNow()
        // Unregistering here pairs with the registration in initData, so edits made after close do
        // not touch this adapter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }
}
