/*
 * Runs a pattern-lock dialog in one of two modes chosen by setup: creation asks for a pattern
 * twice and confirms the two match, while unlock compares a drawn pattern with the string given to
 * setSavedPassword. setup and setSavedPassword must come before the content view is built, since
 * createContentView reads both to choose the prompt. A PatternController relays drawing events to
 * a listener that enforces a four-cell minimum and routes to handleCreatePattern or
 * handleUnlockPattern. Both handlers report through GesturePasswordCallback and share errorCount
 * for repeated failures.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.lockView.LockPatternView;
import com.dorlara.filemanager.view.lockView.LockPatternView.Cell;
import com.dorlara.filemanager.view.lockView.PatternController;
import com.dorlara.filemanager.view.lockView.PatternUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GesturePasswordDialog extends BaseDialog {

    // 是否是创建手势密码
    private boolean creating;
    /**
     * Receives the finished password string or a cancellation; every call site checks it for null
     * first.
     */
    private GesturePasswordCallback callback;
    private List<Cell> firstPattern = null; // 初次绘制的手势
    /**
     * Counts mismatched attempts; a mismatch seen when it is already above 2 resets it, so three
     * failures are tolerated and the fourth triggers the reset path.
     */
    private int errorCount = 0;
    private String savedPassword; // 解锁时系统保存的手势密码（用于验证）

    public interface GesturePasswordCallback {
        void onPasswordEntered(String password);
        void onCancel();
    }

    public GesturePasswordDialog(Context context) {
        super(context);
    }

    // 设置是否为创建模式
    public void setup(boolean creating, GesturePasswordCallback callback) {
        this.creating = creating;
        this.callback = callback;
        // 覆盖对话框的取消按钮
        setNegativeButton(
                context.getString(R.string.cancel),
                new NegativeClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Sets Dialog's private mShowing flag to true on the superclass of the
                            // dialog's runtime class so dismiss() below closes it; if reflection
                            // throws, onCancel is skipped as well, but dismiss still runs.
                            Field field =
                                    dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true); // true表示已显示。
                            if (callback != null) {
                                callback.onCancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
        );
    }

    public void setSavedPassword(String password) {
        this.savedPassword = password;
    }

    @Override
    protected View createContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_yys_files, null);
        TextView infoTV = view.findViewById(R.id.infoTV);
        // 根据模式设置初始文案
        if (creating) {
            // 创建模式：第一次绘制
            firstPattern = null;
            infoTV.setText(context.getString(R.string.lock_pwd_create));
        } else {
            // 解锁模式：需要验证
            String pwd = savedPassword;
            // With no saved password the prompt says so; every later unlock attempt then fails,
            // since toPasswordString's result never equals null, and the no-match text is not
            // shown.
            if (pwd == null) {
                infoTV.setText(context.getString(R.string.init_pwd_null));
            } else {
                infoTV.setText(context.getString(R.string.unlock_enter_pwd));
            }
        }

        LockPatternView patternView = view.findViewById(R.id.lock_pattern_view);
        PatternController controller = new PatternController(patternView);
        controller.setPatternListener(new PatternController.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // 恢复默认的提示文本
                if (!creating) {
                    // 解锁模式：显示“请输入手势密码”
                    String pwd = savedPassword;
                    // Leaves the no-password prompt in place when nothing is saved.
                    if (pwd != null) {
                        infoTV.setText(context.getString(R.string.unlock_enter_pwd));
                    }
                } else {
                    // 创建模式：根据第一次是否已绘制显示不同提示
                    if (firstPattern == null) {
                        infoTV.setText(context.getString(R.string.lock_pwd_create));
                    } else {
                        infoTV.setText(context.getString(R.string.lock_pwd_confirm));
                    }
                }
            }

            @Override
            public void onPatternDetected(List<Cell> pattern) {
                if (creating) {
                    // 检验新设置的手势密码长度是否达标
                    if (pattern.size() < 4) {
                        // Patterns under four cells are flagged red and cleared after 1000 ms
                        // without counting as an error or touching firstPattern.
                        infoTV.setText(context.getString(R.string.lock_pwd_too_short));
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置为错误/红色
                        controller.clearPatternAfter(1000); // 延迟清除，让用户看到红色
                        return;
                    }
                    handleCreatePattern(controller, pattern, infoTV, patternView);
                } else {
                    // The minimum length is only enforced when a password is saved, so with none a
                    // short pattern goes straight to the unlock check.
                    if (savedPassword != null && pattern.size() < 4) {
                        infoTV.setText(context.getString(R.string.lock_pwd_too_short));
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置为错误/红色
                        controller.clearPatternAfter(1000); // 延迟清除，让用户看到红色
                        return;
                    }
                    handleUnlockPattern(controller, pattern, infoTV, patternView);
                }
            }
        });
        patternView.setOnPatternListener(controller);

        return view;
    }

    // 处理创建模式的逻辑
    private void handleCreatePattern(
            PatternController controller,
            List<Cell> newPattern,
            TextView infoTV,
            LockPatternView patternView) {
        // The first draw is stored as a copy of the passed list and the grid is cleared after 1000
        // ms; the second draw is compared with it.
        if (firstPattern == null) {
            // ---------- 第一次绘制：保存手势，清空屏幕 ----------
            firstPattern = new ArrayList<>(newPattern);
            controller.clearPatternAfter(1000); // 延迟清屏
        } else {
            // ---------- 第二次绘制：校验与第一次是否一致 ----------
            if (firstPattern.equals(newPattern)) {
                // 两次一致
                infoTV.setText(context.getString(R.string.lock_pwd_set_succ));
                // 将手势转为密码字符串返回给外部
                String pwd = PatternUtils.toPasswordString(firstPattern);
                // The match used List.equals, which compares size and each cell in order, so the
                // same cells drawn in another order fail; the stored pattern is cleared before the
                // callback and dismiss.
                firstPattern = null; // 重置
                if (callback != null) {
                    callback.onPasswordEntered(pwd);
                }
                dialog.dismiss();
            } else {
                // 两次不一致
                if (errorCount > 2) {
                    // On the fourth mismatch the stored first draw is dropped, so a new pattern
                    // must be drawn twice, and the red state stays for 3000 ms.
                    errorCount = 0;
                    firstPattern = null; // 重置，重新开始设置
                    infoTV.setText(context.getString(R.string.lock_pwd_confirm_failed));
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置为错误/红色
                    controller.clearPatternAfter(3000); // 延迟清除，让用户看到红色
                } else {
                    errorCount++;
                    infoTV.setText(context.getString(R.string.lock_pwd_confirm_no_match));
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置为错误/红色
                    controller.clearPatternAfter(1000); // 延迟清除，让用户看到红色
                }
            }
        }
    }

    // 处理解锁模式的逻辑
    private void handleUnlockPattern(
            PatternController controller,
            List<Cell> inputPattern,
            TextView infoTV,
            LockPatternView patternView) {
        // The drawn cells become a string through the same PatternUtils conversion used at
        // creation, so a match means the same cells in the same order.
        String inputPassword = PatternUtils.toPasswordString(inputPattern);
        if (inputPassword.equals(savedPassword)) {
            if (callback != null) {
                callback.onPasswordEntered(inputPassword);
            }
            dialog.dismiss();
        } else {
            if (errorCount > 2) {
                // On the fourth wrong attempt the callback gets onCancel instead of a password,
                // the dialog closes and a long toast follows.
                errorCount = 0;
                firstPattern = null;
                if (callback != null) {
                    callback.onCancel();
                }
                dialog.dismiss();
                Toast.makeText(
                        context,
                        context.getString(R.string.unlock_err_pwd_too_many_times),
                        Toast.LENGTH_LONG
                ).show();
            } else {
                errorCount++;
                // The no-match prompt is shown only when a password exists, keeping the
                // no-password message visible.
                if (savedPassword != null) {
                    infoTV.setText(context.getString(R.string.lock_pwd_confirm_no_match));
                }
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong); // 设置为错误/红色
                controller.clearPatternAfter(1000); // 延迟清除，让用户看到红色
            }
        }
    }
}
