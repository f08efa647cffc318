/*
 * Contract through which HttpWorkerThread takes requests, reports completion and registers itself
 * as idle.
 */
package com.melsaria.http;

/**
 * 队列
 * 取出任务、通知任务完成、登记闲置的工作线程
 * 
 */
interface RequestQueue {

    HttpRequest takeRequest();

    void completeRequest(HttpRequest request);

    void registerIdle(HttpWorkerThread workerThread);

}
