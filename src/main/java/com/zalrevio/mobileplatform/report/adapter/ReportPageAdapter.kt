/*
 * Serves a fixed list of fragments to a FragmentPagerAdapter, where page index equals list index.
 * Fragments come from the list and are not created here, so the list must be filled before the
 * pager asks for pages.
 */
package com.zalrevio.mobileplatform.report.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zalrevio.mobileplatform.fragment.BaseFragment

/**
 * 日报列表的分页：每页一个列表 fragment，顺序即 tab 顺序
 */
class ReportPageAdapter(private val fragments: ArrayList<BaseFragment>, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
