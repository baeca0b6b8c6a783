package com.zalrevio.mobileplatform.workbench.entity;

/**
 * The workbench tip that the tip share poster shows: its background image and its text.
 */
public class WorkBenchTip {
	public String shareImage = "";
	public String text = "";
}
