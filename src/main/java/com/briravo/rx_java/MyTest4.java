/*
 * RxJava 1 demo that prints the first ten ticks of a one-second interval timer.
 */
package com.briravo.rx_java;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class MyTest4 {
    static MyTest4 myTest4 ;
    public static void main(String[] args) {
        myTest4 =new MyTest4();

        myTest4.rePeadTest();
    }

    public void rePeadTest(){
        // The trampoline scheduler runs the ticks on the calling thread, so subscribe returns only
        // after take(10) has let through values 0 to 9, one per second; on a background scheduler
        // main could return before any tick.
        Observable.interval(1, TimeUnit.SECONDS, Schedulers.trampoline())
                .take(10)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        System.out.println("" +
                                aLong);
                    }

                });
    }
}
