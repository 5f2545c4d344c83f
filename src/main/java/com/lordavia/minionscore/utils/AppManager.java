/*
 * Process-wide holder for a Context, a main-thread Handler and a shared thread pool. init must run
 * before post, because post uses the Handler that init creates.
 */
package com.lordavia.minionscore.utils;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppManager {
    private static AppManager instance;
    /**
     * Created when the class loads, so getExecutor works even before getInstance or init has been
     * called.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4); //4线程的固定线程池
    private static Handler mainHandler;
    private Context context;
    private AppManager(){
        //保证唯一实例
    }
    public static synchronized AppManager getInstance(){
        if(instance == null){
            instance = new AppManager();
        }
        return instance;
    }
    public static ExecutorService getExecutor(){
        return executor;
    }

    public synchronized void init(Context context){
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so init must be called on the main
        // thread for post to run work there.
        mainHandler = new Handler();
    }

    public void post(Runnable r){
        mainHandler.post(r);
    }
    public Context getContext(){
        return context;
    }

}
