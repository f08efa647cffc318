/*
 * Five ordered log levels, A to E, ranked by ordinal.
 */
package com.a.a.stats;

public enum LogLevel {
    A,
    B,
    C,
    D,
    E

}
