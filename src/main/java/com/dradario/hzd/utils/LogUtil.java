/*
 * Wraps android.util.Log so that messages are dropped while the public islog flag is false, its
 * default, and null text is logged as a fixed placeholder.
 */
package com.dradario.hzd.utils;

import android.util.Log;

public class LogUtil {
    public static boolean islog = false;
    public static void d(String log_type,String info){
        if(islog){
            Log.d(log_type,info==null?"为空":info);
        }
    }
    public static void e(String log_type,String info){
        if(islog){
            Log.e(log_type,info==null?"为空":info);
        }
    }
    public static void i(String log_type,String info){
        if(islog){
            Log.i(log_type,info==null?"为空":info);
        }
    }
}
