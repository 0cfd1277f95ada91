// Stand-in for the maker's utility library com.eltevel.utils: named daemon threads, so that a
// program using the client can end.
package com.eltevel.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MyThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger threadNum = new AtomicInteger(0);

    public MyThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name + "-" + threadNum.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
