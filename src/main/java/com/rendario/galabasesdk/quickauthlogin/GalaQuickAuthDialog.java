package com.rendario.galabasesdk.quickauthlogin;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * Quick Auth Dialog for Gala Base SDK
 * 快速认证对话框
 */
public class GalaQuickAuthDialog {
    
    private Context context;
    private Dialog dialog;
    private View dialogView;
    private GalaQuickAuthManager manager;
    
    // User info to display
    private QuickAuthUserInfo userInfo;
    
    // Dialog size settings
    private float dialogSizeRatio = 0.7f;
    
    // Dialog aspect ratio (width:height)
    private static final float DIALOG_RATIO = 1.2980132f;
    
    // Base screen dimensions for font scaling
    private static final int BASE_SCREEN_WIDTH = 2190;
    private static final int BASE_SCREEN_HEIGHT = 1080;
    
    // Callback interface
    private QuickAuthCallback callback;
    
    public GalaQuickAuthDialog(Context context) {
        this.context = context;
        this.manager = GalaQuickAuthManager.getInstance();
    }
    
    /**
     * Set user info to display
     * @param userInfo User information
     * @return This instance for chaining
     */
    public GalaQuickAuthDialog setUserInfo(QuickAuthUserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }
    
    /**
     * Set callback for dialog actions
     * @param callback Callback interface
     * @return This instance for chaining
     */
    public GalaQuickAuthDialog setCallback(QuickAuthCallback callback) {
        this.callback = callback;
        return this;
    }
    
    /**
     * Set dialog size ratio (0.1 - 1.0, default 0.7)
     * @param ratio Size ratio
     * @return This instance for chaining
     */
    public GalaQuickAuthDialog setDialogSizeRatio(float ratio) {
        // The ratio is clamped into [0.1, 1.0], so 0.05 becomes 0.1 and 2 becomes 1.0.
        this.dialogSizeRatio = Math.max(0.1f, Math.min(1.0f, ratio));
        return this;
    }
    
    /**
     * Create and show the dialog
     */
    public void show() {
        // Without a context or user info, nothing is inflated or shown. The failure goes to
        // onAuthFailed if a callback is set, and otherwise is silent.
        if (context == null || userInfo == null) {
            if (callback != null) {
                callback.onAuthFailed("Context or UserInfo is null");
            }
            return;
        }
        
        // Inflate dialog view
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_quick_auth, null);
        
        // Create dialog
        dialog = new Dialog(context, R.style.QuickAuthDialogTheme);
        dialog.setContentView(dialogView);
        // Because of this, the buttons are the only way to close the dialog, apart from dismiss()
        // called from code.
        dialog.setCancelable(false); // 不允许点击外部或按返回键关闭
        
        // Set dialog window properties
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        
        // Setup user info
        setupUserInfo();
        
        // Setup buttons
        setupButtons();
        
        // Show dialog first
        dialog.show();
        
        // Calculate and set dialog size based on screen dimensions
        setupDialogSize();
        
        // Apply font scaling
        setupFontScaling();
        
        // Adjust container padding after font scaling
        setupUserInfoContainerPadding();
    }
    
    /**
     * Setup user information display
     */
    private void setupUserInfo() {
        if (dialogView == null) return;
        
        // Set localized text for titles and buttons
        setLocalizedText(R.id.tv_auth_title, "gala_sdk_quick_login_auth_title", context.getString(R.string.gala_sdk_quick_login_auth_title));
        setLocalizedText(R.id.tv_auth_message, "gala_sdk_quick_login_auth_confirm_msg", context.getString(R.string.gala_sdk_quick_login_auth_confirm_msg));
        setLocalizedText(R.id.btn_cancel, "gala_sdk_quick_login_cancel_btn", context.getString(R.string.gala_sdk_quick_login_cancel_btn));
        setLocalizedText(R.id.btn_confirm, "gala_sdk_quick_login_confirm_btn", context.getString(R.string.gala_sdk_quick_login_confirm_btn));
        
        // Set user info with localized format strings
        String serverFormat = manager.getLocalizedText("gala_sdk_quick_login_server_label", context.getString(R.string.gala_sdk_quick_login_server_label));
        String nicknameFormat = manager.getLocalizedText("gala_sdk_quick_login_nickname_label", context.getString(R.string.gala_sdk_quick_login_nickname_label));
        String uidFormat = manager.getLocalizedText("gala_sdk_quick_login_uid_label", context.getString(R.string.gala_sdk_quick_login_uid_label));
        
        // Format with actual values
        if (userInfo.getServerId() != null) {
            // MessageFormat puts the value into {0}. A single quote in a localized pattern starts
            // a quoted section, so translations need '' for a literal apostrophe.
            setText(R.id.tv_server_info, MessageFormat.format(serverFormat, userInfo.getServerId()));
        }
        
        if (userInfo.getNickname() != null) {
            setText(R.id.tv_nickname, MessageFormat.format(nicknameFormat, userInfo.getNickname()));
        }
        
        if (userInfo.getUid() != null) {
            setText(R.id.tv_uid, MessageFormat.format(uidFormat, userInfo.getUid()));
        }
    }
    
    /**
     * Set localized text for TextView
     */
    private void setLocalizedText(int viewId, String key, String defaultValue) {
        // The manager's text for the key is used, with the bundled string resource passed as the
        // fallback.
        String localizedText = manager.getLocalizedText(key, defaultValue);
        setText(viewId, localizedText);
    }
    
    /**
     * Set text to TextView if not null
     */
    private void setText(int viewId, String text) {
        // Missing views are skipped, so a layout without one of these ids still shows.
        if (dialogView != null) {
            TextView textView = dialogView.findViewById(viewId);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }
    
    /**
     * Setup button click listeners
     */
    private void setupButtons() {
        if (dialogView == null) return;
        
        // Cancel button
        View cancelBtn = dialogView.findViewById(R.id.btn_cancel);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the callback, and onAuthCancelled fires only when a
                    // callback was set before the click.
                    dismiss();
                    if (callback != null) {
                        callback.onAuthCancelled();
                    }
                }
            });
        }
        
        // Confirm button
        View confirmBtn = dialogView.findViewById(R.id.btn_confirm);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        // The callback gets the same userInfo instance that was passed to
                        // setUserInfo.
                        callback.onAuthConfirmed(userInfo);
                    }
                }
            });
        }
    }
    
    /**
     * Dismiss the dialog
     */
    public void dismiss() {
        // Calling this before show() or on a dialog that is already closed does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * Get screen metrics
     */
    private DisplayMetrics getDisplayMetrics() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    
    /**
     * Calculate dialog size based on screen dimensions and ratio:
     * width > height ? use height : use width
     * @param screenWidth Screen width in pixels
     * @param screenHeight Screen height in pixels
     * @param sizeRatio Size ratio (0.1 - 1.0)
     * @return Dialog size array [width, height] in pixels
     */
    private int[] calculateDialogSize(int screenWidth, int screenHeight, float sizeRatio) {
        int dialogWidth;
        int dialogHeight;
        
        if (screenWidth > screenHeight) {
            // Landscape orientation: base on height
            dialogHeight = (int) (screenHeight * sizeRatio);
            // Landscape example at the default 0.7 on a 2190x1080 screen: height 1080*0.7 = 756,
            // width (int)(756*1.2980132) = 981. Only the shorter side bounds the size, so the
            // width is never compared with the screen width.
            dialogWidth = (int) (dialogHeight * DIALOG_RATIO);
        } else {
            // Portrait orientation: base on width
            dialogWidth = (int) (screenWidth * sizeRatio);
            // Portrait example at 0.7 on a 1080x2190 screen: width 756, height
            // (int)(756/1.2980132) = 582. Both casts truncate toward zero.
            dialogHeight = (int) (dialogWidth / DIALOG_RATIO);
        }
        
        return new int[]{dialogWidth, dialogHeight};
    }
    
    /**
     * Setup dialog size based on screen dimensions
     */
    private void setupDialogSize() {
        // This runs only after dialog.show() in show(), so the width and height set here apply to
        // the window already on screen.
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics metrics = getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            
            // Calculate dialog size
            int[] dialogSize = calculateDialogSize(screenWidth, screenHeight, dialogSizeRatio);
            
            // Set dialog size
            dialog.getWindow().setGravity(Gravity.CENTER);
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dialogSize[0];
            params.height = dialogSize[1];
            dialog.getWindow().setAttributes(params);
        }
    }
    
    /**
     * Setup font scaling based on screen dimensions
     */
    private void setupFontScaling() {
        if (dialog != null && dialog.getWindow() != null && dialogView != null) {
            // Calculate font scale factor
            float fontScale = calculateFontScale();
            
            // Scale font sizes based on screen dimensions
            applyFontScaling(fontScale);
        }
    }
    
    /**
     * Calculate font scale factor based on screen dimensions
     */
    private float calculateFontScale() {
        DisplayMetrics metrics = getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        
        // Baseline is the shorter side of the base screen
        int baselineWidth = Math.min(BASE_SCREEN_WIDTH, BASE_SCREEN_HEIGHT);
        
        // Ratio of the screen's shorter side to the baseline
        return (float) Math.min(screenWidth, screenHeight) / baselineWidth;
    }
    
    /**
     * Apply font scaling to all TextViews
     */
    private void applyFontScaling(float scale) {
        // Base font sizes in pixels (before scaling)
        scaleTextViewFont(R.id.tv_auth_title, 48, scale);
        scaleTextViewFont(R.id.tv_auth_message, 36, scale);
        scaleTextViewFont(R.id.tv_server_info, 36, scale);
        scaleTextViewFont(R.id.tv_nickname, 36, scale);
        scaleTextViewFont(R.id.tv_uid, 36, scale);
        scaleTextViewFont(R.id.btn_cancel, 42, scale);
        scaleTextViewFont(R.id.btn_confirm, 42, scale);
    }
    
    /**
     * Scale font size for specific TextView
     */
    private void scaleTextViewFont(int viewId, float baseSizePx, float scale) {
        // There is no null check on dialogView here because setupFontScaling checks it first.
        TextView textView = dialogView.findViewById(viewId);
        if (textView != null) {
            float scaledSize = baseSizePx * scale;
            // The base sizes are applied as raw pixels, so the user's system font-size setting has
            // no effect on them. A 48 title becomes 64 px at scale 1.333.
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, scaledSize);
        }
    }
    
    /**
     * Adjust user info container vertical padding to the font scale
     */
    private void setupUserInfoContainerPadding() {
        if (dialogView == null) return;
        
        View userInfoContainer = dialogView.findViewById(R.id.user_info_container);
        if (userInfoContainer == null) return;
        
        // Base padding is 30, scaled like the fonts
        float fontScale = calculateFontScale();
        // The padding uses the same scale as the fonts. It is 30 px on a 1080-pixel short side and
        // (int)(30*1.333) = 39 px on a 1440 one. Left and right padding keep their layout values.
        int paddingPx = (int) (30 * fontScale);
        
        userInfoContainer.setPadding(
            userInfoContainer.getPaddingLeft(),
            paddingPx,
            userInfoContainer.getPaddingRight(),
            paddingPx
        );
    }
    
    /**
     * Check if dialog is showing
     */
    public boolean isShowing() {
        // This is false before show(), after dismissal, and when show() returned early.
        return dialog != null && dialog.isShowing();
    }
}
