/*
 * Cuts a command string at its first slash, trims what is left, and prints the result for a
 * sample.
 */
package com.briravo.rx_java;

public class TextInterval {

    public static void main(String[] args) {
        String a= "    aaaaaaaaa   / ///sdafsd ////dfdf";
        System.out.println(handCommand(a));
    }

    /*** 处理指令 去除不能发给模块的指令，如：aaa/äahjhj*******/
    public static String handCommand(String data){
        String res= "";
        // For the sample, the first slash is at index 16, so "    aaaaaaaaa   " is kept and trims
        // to "aaaaaaaaa".
        if (data.indexOf("/")!=-1){
            res =data.substring(0,data.indexOf("/"));
        }else {
            res =data;
        }
        return res.trim();
    }
}
