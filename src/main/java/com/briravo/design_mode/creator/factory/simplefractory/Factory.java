/*
 * Demo entry point that only creates a ProductA instance.
 */
package com.briravo.design_mode.creator.factory.simplefractory;

/*****
 * @explain 简单工厂
 *************************/

public class Factory {
    public static void main(String[] args) {
        ProductA productA =new ProductA();

    }
}
