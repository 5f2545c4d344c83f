package com.bytedance.sdk.commonsdk.biz.proguard.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix-1, prefix-2 and so on, using one counter per factory.
 */
public class NamedThreadFactory implements ThreadFactory {

    private AtomicInteger counter = new AtomicInteger();

    private String namePrefix;

    private boolean daemon;

    public NamedThreadFactory(String namePrefix) {
        this(namePrefix, false);
    }


    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        int n = counter.incrementAndGet();
        String name = namePrefix + "-" + n;
        Thread t = new Thread(r, name);

        // New threads inherit daemon status and priority from the creating thread, so this resets
        // them to non-daemon and NORM_PRIORITY, or marks them daemon when the factory asks for it.
        if (!daemon) {
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
        } else if (!t.isDaemon()) {
            t.setDaemon(true);
        }
        return t;
    }
}
