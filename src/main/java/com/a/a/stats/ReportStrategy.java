/*
 * Report strategies passed on with events; L5 is the default.
 */
package com.a.a.stats;

public enum ReportStrategy {
    L1,
    L5,
    L9;
}
