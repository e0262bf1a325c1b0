/*
 * Runs Runnable tasks on a ThreadPoolExecutor that is built lazily from the core size, maximum
 * size and keep-alive given to the constructor. Every method that submits work, counts threads or
 * removes a task first calls initThreadPoolExecutor. That method builds a new executor when none
 * exists yet or the old one is shut down or terminated, so calling submit after stopWaite or
 * stopNow starts a fresh pool. Because the work queue is an unbounded LinkedBlockingQueue, a
 * running pool queues extra tasks instead of adding threads: with a core size of 2 and a maximum
 * of 5, a third task waits in the queue.
 */
package com.obvefen.app.utils.threadproxy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池代理对象
 * 把一个方法放入到执行队列中
 * 提交一个任务(Runable)
 */
public class ThreadPoolProxy {
    /**
     * Stays null until the first call that goes through initThreadPoolExecutor, and is replaced
     * once it has been shut down.
     */
    public ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * These three values are copied into every executor that initThreadPoolExecutor builds; the
     * keep-alive is read in milliseconds.
     */
    int mCorePoolSize;
    int mMaximumPoolSize;
    long mKeepAliveTime;

    /**
     * Only stores the sizes; no threads or executor exist until the first task or query.
     */
    public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        this.mCorePoolSize = corePoolSize;
        this.mMaximumPoolSize = maximumPoolSize;
        this.mKeepAliveTime = keepAliveTime;
    }

    /**
     * An exception thrown by the task is kept in the returned Future instead of reaching the
     * worker thread.
     */
    public Future<?> submit(Runnable task) {

        //双重检查加锁，线程池不存在或已关闭时才实例化
        initThreadPoolExecutor();

        //调用线程池对象执行异步任务
        /**
         * 第一步：是否达到核心线程池的数量(corePoolSize)
         * 第二步：是否将runnable对象添加到等待队列(workQueue)
         * 第三步：是否达到了最大线程池，如果没有，创建非核心线程执行
         * 第四步：执行拒绝策略(handler)
         */
        return mThreadPoolExecutor.submit(task);
    }

    public void execute(Runnable task) {
        //双重检查加锁，线程池不存在或已关闭时才实例化
        initThreadPoolExecutor();
        //调用线程池对象执行异步任务
        /**
         * 第一步：是否达到核心线程池的数量(corePoolSize)
         * 第二步：是否将runnable对象添加到等待队列(workQueue)
         * 第三步：是否达到了最大线程池，如果没有，创建非核心线程执行
         * 第四步：执行拒绝策略(handler)
         */
        mThreadPoolExecutor.execute(task);
    }

    /**
     * The lock is on the class object, so this check is shared by every ThreadPoolProxy instance,
     * not just this one.
     */
    private void initThreadPoolExecutor() {
        if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown() || mThreadPoolExecutor.isTerminated()) {
            //双重检查加锁，线程池不存在或已关闭时才实例化
            synchronized (ThreadPoolProxy.class) {
                // Checked again inside the lock so that two threads which both saw no usable
                // executor do not each build one.
                if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown() || mThreadPoolExecutor.isTerminated()) {
                    TimeUnit unit_ = TimeUnit.MILLISECONDS;
                    BlockingQueue<Runnable> workQueue_ = new LinkedBlockingQueue<>();
                    ThreadFactory threadFactory_ = Executors.defaultThreadFactory();
                    // 抛弃策略，不抛出异常
                    RejectedExecutionHandler handler_ = new ThreadPoolExecutor.DiscardPolicy();
                    mThreadPoolExecutor = new ThreadPoolExecutor(
                            mCorePoolSize,
                            mMaximumPoolSize,
                            mKeepAliveTime,
                            unit_,
                            workQueue_,
                            threadFactory_,
                            handler_
                    );

                }
            }
        }
    }

    public int getActiveCount() {
        // Asking for the count builds an executor if there is none, and the JDK gives only an
        // approximate number.
        initThreadPoolExecutor();
        return mThreadPoolExecutor.getActiveCount();
    }

    public void remove(Runnable task) {
        initThreadPoolExecutor();
        // Only a task still waiting in the queue is removed; submit queues a wrapper around the
        // Runnable, so this matches tasks passed to execute.
        mThreadPoolExecutor.remove(task);
    }

    /**
     * 判断线程池是否繁忙
     *
     * @return
     */
    public boolean isBusy() {
        // Returns false without building an executor, unlike the other queries.
        if (mThreadPoolExecutor == null)
            return false;
        // For example, a core size of 3 with 3 running tasks gives true; queued tasks are not
        // counted.
        if (mThreadPoolExecutor.getActiveCount() >= mThreadPoolExecutor.getCorePoolSize()) {
            return true;
        } else {
            return false;
        }
    }

    public void stopWaite() {
        if (mThreadPoolExecutor != null) {
            // Queued and running tasks still finish, but no new task is accepted until
            // initThreadPoolExecutor replaces the pool.
            mThreadPoolExecutor.shutdown();
        }
    }

    public void stopNow() {
        if (mThreadPoolExecutor != null) {
            // Running tasks are interrupted, and the list of queued tasks that shutdownNow returns
            // is discarded.
            mThreadPoolExecutor.shutdownNow();
        }
    }


}
