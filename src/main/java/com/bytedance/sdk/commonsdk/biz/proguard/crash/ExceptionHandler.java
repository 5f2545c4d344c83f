/*
 * Abstract base for crash handlers, each taking the throwable and its thread.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.crash;

public abstract class ExceptionHandler {
  public abstract int handleCrash(Throwable th, Thread thread);

  public abstract void recordCrash(Throwable th, Thread thread);
}
