/*
 * Static checks that compare a response code string against fixed literals through
 * NgnStringUtils.equals. "0" counts as success, and two other literals each get their own test.
 */
package com.bravotro.common.core.integration.resp;

import com.bravotro.common.core.utils.NgnStringUtils;

/**
 * @description: 接口返回结果结果统一
 */
public class ResultCodes {


    public static boolean isSuccessCode(String code) {
        return NgnStringUtils.equals(code, "0");
    }

    public static boolean isCodeB0005(String code) {
        return NgnStringUtils.equals(code, "b0005");
    }
    public static boolean isCodeB0001(String code) {
        return NgnStringUtils.equals(code, "b0001");
    }


}
