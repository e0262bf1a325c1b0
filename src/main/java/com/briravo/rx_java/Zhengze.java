/*
 * Masks the local part of an email-like string; main only prints a fixed string.
 */
package com.briravo.rx_java;

public class Zhengze {

    public static void main(String[] args) {
        System.out.println("a/sd");
    }

    public String check(String input){

        //123@qq.com
        //1*3
        String[] ss = input.split("@");
        StringBuffer account1 =new StringBuffer(ss[0]);
        StringBuffer account2 =new StringBuffer(ss[1]);

        StringBuffer newAccount = new StringBuffer("");

        if (account1.length()>=3){
            newAccount.append(account1.subSequence(0,1));
            newAccount.append("*");
            newAccount.append(account1.subSequence(account1.length()-1,account1.length()));
        }else  if (account1.length()==2){
            newAccount.append(account1.subSequence(0,1));
            newAccount.append("*");
        }else {
            newAccount.append("*");
        }

        return newAccount.append("@").append(account2).toString();

    }


}
