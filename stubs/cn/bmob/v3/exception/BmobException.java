// Stand-in for the Bmob data SDK's BmobException: an error code and message from the (in-process) server.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int mCode;

    public BmobException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public int getErrorCode() {
        return mCode;
    }
}
