/*
 * Declares an empty public report data class with no fields or methods.
 */
package com.velnenor.hostapp.xer10.analytics.data;

public class BasicReportData {


}
