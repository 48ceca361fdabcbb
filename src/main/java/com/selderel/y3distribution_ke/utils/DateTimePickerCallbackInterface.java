package com.selderel.y3distribution_ke.utils;

/**
 * Implemented by screens that receive a picked date and time together.
 */
public interface DateTimePickerCallbackInterface {
    // Date and time selected callback
    public void onDateTimeSet(int year, int month, int day, int hourOfDay, int minute);
}
