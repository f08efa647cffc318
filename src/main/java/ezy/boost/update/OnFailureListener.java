/*
 * Single-method callback that receives an UpdateError describing a failure.
 */
package ezy.boost.update;

/**
 * 失败监听接口
 */
public interface OnFailureListener {
    void onFailure(UpdateError error);
}
