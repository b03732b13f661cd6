package com.sl.fdq.utils;

/**
 * One tag's key presses: how many have come since the last reset, and the times of the first and
 * second (milliseconds). UartService counts a second press within 1000 ms as a double press.
 */
public class ClickState {
	private int count;
	private boolean singleClick;
	private long firClick;
	private long secClick;

	public ClickState(int count, boolean singleClick, long firClick, long secClick) {
		this.count = count;
		this.singleClick = singleClick;
		this.firClick = firClick;
		this.secClick = secClick;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSingleClick(boolean singleClick) {
		this.singleClick = singleClick;
	}

	public long getFirClick() {
		return firClick;
	}

	public void setFirClick(long firClick) {
		this.firClick = firClick;
	}

	public long getSecClick() {
		return secClick;
	}

	public void setSecClick(long secClick) {
		this.secClick = secClick;
	}
}
