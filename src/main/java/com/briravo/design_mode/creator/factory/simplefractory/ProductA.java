package com.briravo.design_mode.creator.factory.simplefractory;

/*****
 * @explain 简单工厂的产品
 *************************/

public class ProductA {
}
