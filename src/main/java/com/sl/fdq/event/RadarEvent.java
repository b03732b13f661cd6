package com.sl.fdq.event;

/**
 * The event RadarInfomationActivity.onRadarEvent takes to redraw the radar; it carries nothing.
 */
public class RadarEvent {
}
