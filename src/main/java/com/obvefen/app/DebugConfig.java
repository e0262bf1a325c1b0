/*
 * Fixed debug flags, all false; only LOGUTILS_IS_DEBUG starts true and, not being final, can be
 * switched at runtime.
 */
package com.obvefen.app;

public class DebugConfig {
public static final boolean IS_DEBUG=false;
  
public static final boolean IS_LOGSDCARD=false;
  
public static final boolean JNI_DEBUG=false;
  
public static final boolean IS_DEBUG_TEST=false;

public static final boolean IS_DELETE_FILE=false;
  
public static boolean LOGUTILS_IS_DEBUG=true;

}
