/*
 * Tracks load state for cached ads: a loading flag, a loaded flag, the last load time and a cache
 * timeout of 30000, plus a size code and a retry count. Each mutator touches a single field, so a
 * subclass must itself call recordLoadTime and setLoaded2(true) for needsReload to turn false.
 */
package com.lordavia.ad.base;

public abstract class CachedAdBase extends BaseAdConfig {
    public final static int SIZE_BIG = 1;
    public final static int SIZE_SMALL = 2;
    public final static int SIZE_MIDDLE = 3;
    public final static int SIZE_HUGE = 7;
    public final static int SIZE_MAX = 8;

    protected int size = SIZE_SMALL;

    private int retryCount = 0;
    private boolean isLoading = false;
    private boolean isLoaded2 = false;
    private long cacheTimeout = 30 * 1000;
    private long lastLoadTime = 0;

    /**
     * Loaded at 10000 and checked at 40001 gives 30001 > 30000, so it returns true. It uses
     * wall-clock time, so changing the device clock shifts the result.
     */
    protected boolean needsReload() {
        // 如果从未加载或者缓存已过期
        return !isLoaded2 || (System.currentTimeMillis() - lastLoadTime) > cacheTimeout;
    }

    protected int getRetryCount() {
        return retryCount;
    }

    protected boolean isLoading() {
        return isLoading;
    }

    public boolean isLoaded2() {
        return isLoaded2;
    }

    protected void finishLoading() {
        isLoading = false;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Matches by substring in the order small, big, middle, so "small_big" gives SIZE_SMALL.
     * Unknown names also fall back to SIZE_SMALL, and a null name throws NullPointerException.
     */
    public void setSizeFromName(String sizeName) {
        int size;
        if(sizeName.contains("small")) {
            size = SIZE_SMALL;
        }else if(sizeName.contains("big")) {
            size = SIZE_BIG;
        }else if(sizeName.contains("middle")) {
            size = SIZE_MIDDLE;
        }else {
            size = SIZE_SMALL;
        }
        setSize(size);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    protected void startLoading() {
        isLoading = true;
    }

    protected void recordLoadTime() {
        lastLoadTime = System.currentTimeMillis();
    }

    public void setLoaded2(boolean loaded2) {
        isLoaded2 = loaded2;
    }
}
