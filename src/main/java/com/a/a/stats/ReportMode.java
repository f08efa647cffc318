/*
 * Two data modes passed to EventReporter; A is the default.
 */
package com.a.a.stats;

public enum ReportMode {
    A, B;
}
