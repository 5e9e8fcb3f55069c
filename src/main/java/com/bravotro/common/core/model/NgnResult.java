/*
 * Carries an operation outcome as an unchecked exception, so it can be thrown on failure or
 * returned as a plain value. The static factories set status to success (1) or error (2) along
 * with a code. makeErrorAndTip also shows the message as a toast, posting it to the main thread
 * when called from elsewhere. Callers should test isSuccess rather than the code, because a
 * success and a plain error both carry code 0.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;

public class NgnResult extends RuntimeException {

    private static final int EXCEPTION_TYPE_ERROR = 0;   //错误
    private static final int EXCEPTION_TYPE_TIP = 1;     //提示
    private static final int EXCEPTION_TYPE_SUCCESS = 0; //成功

    private static final int STATUS_SUCCESS = 1; //操作成功
    private static final int STATUS_ERROR = 2;   //操作失败

    private int status;

    private int code;
    private String message;

    /**
     * Leaves status and code at 0, so isSuccess is false. getMessage returns the given error text.
     */
    public NgnResult(String error) {
        super(error);
        this.message = error;
    }

    /**
     * isSuccess compares status with 1, so any status other than STATUS_SUCCESS, including 0 from
     * the one-argument constructor, reads as failure.
     */
    public NgnResult(String message, int status, int code) {
        super(message);
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public static NgnResult makeCode(int code) {
        return new NgnResult("", STATUS_ERROR, code);
    }

    public static NgnResult makeError(String message) {
        return new NgnResult(message, STATUS_ERROR, EXCEPTION_TYPE_ERROR);
    }

    /**
     * Off the main thread the toast is only queued, so it may appear after this method returns;
     * the error result is built either way.
     */
    public static NgnResult makeErrorAndTip(String message) {
        if (NgnThreadTask.isMainThread()) {
            NgnToastUtil.show(message);
        } else {
            NgnThreadTask.executeOnMainThread(() -> NgnToastUtil.show(message));
        }
        return makeError(message);
    }

    public static NgnResult makeSuccess() {
        return new NgnResult("", STATUS_SUCCESS, EXCEPTION_TYPE_SUCCESS);
    }

    public boolean isSuccess() {
        return this.status == STATUS_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
