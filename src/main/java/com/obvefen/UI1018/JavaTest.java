/*
 * JUnit test method that only prints a line to standard output.
 */
package com.obvefen.UI1018;

import org.junit.Test;

public class JavaTest  {
    @Test
    public void shoemw(){
        System.out.println("test");
    }

}
