/*
 * Declares nine distinct int constants valued 0 through 8, with UNDEFINED as 0; the class is
 * marked deprecated, keeps no state and has no methods.
 */
package com.selvivel.common.constant;

@Deprecated
public class ActionReturnCode
{
    public static final int UNDEFINED = 0;

    public static final int SUCCEED = 1;
    public static final int NEED_LOGIN = 2;
    public static final int MISSING_PARAM = 3;
    public static final int ILLEGAL_PARAM = 4;
    public static final int FAILED = 5;
    public static final int EXCEPTION = 6;
    public static final int NEED_ACTIVE = 7;

    public static final int ILLEGAL_KW = 8;
}
