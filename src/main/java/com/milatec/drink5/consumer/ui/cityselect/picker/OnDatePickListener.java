package com.milatec.drink5.consumer.ui.cityselect.picker;

/**
 * Marker for the pickers' date callbacks; each picker declares the callback it reports through
 * (DataSendPicker.OnYearMonthDayPickListener).
 */
public interface OnDatePickListener {
}
