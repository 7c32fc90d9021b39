package com.rendario.galaapplicationbasesdk.base;

import android.animation.AnimatorSet;

import com.rendario.galaapplicationbasesdk.util.LoadingDialog;

/**
 * 加载框动画：在加载框 show() 之后调用，可通过 dialog.findViewById 取到布局中的 view
 */
public interface ILoadingAnim {
    AnimatorSet getAnimSet(LoadingDialog dialog);
}
