/*
 * RxJava 1 demo: main builds a list of the integers 1 to 10, and mergeTest prints the merged
 * emissions of two streams over that list.
 */
package com.briravo.rx_java;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class MyTest7 {

    static  MyTest7 myTest7;
    static  List<Integer> numberList;

    public static void main(String[] args) {
        myTest7 = new MyTest7();
        numberList = new ArrayList<>();
        for (int i= 1;i<=10;i++){
            numberList.add(i);
        }
    }

    public void mergeTest(){
        // Both sources emit synchronously from numberList, which main must fill first, so each of
        // 1 to 10 is printed twice, 20 lines in all.
        Observable.merge( Observable.from(numberList),Observable.from(numberList) ).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                System.out.println(String.valueOf(integer));
            }
        });
    }
}
