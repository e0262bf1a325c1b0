/*
 * Generic one-method callback that receives a value of type T and returns nothing.
 */
package com.obvefen.app.Interface;

public interface MyAction<T> {
    void accept(T t);
}
