/*
 * Converts a drawn pattern into a digit string.
 */
package com.dorlara.filemanager.view.lockView;

import java.util.List;

/**
 * 手势图案与密码字符串的转换：每个点记为 1..9（行 * 3 + 列 + 1），按绘制顺序连接。
 */
public class PatternUtils {

    public static String toPasswordString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // One digit per cell; e.g. (0,0),(1,1),(2,2) gives "159", and an empty pattern gives
            // "".
            sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
        }
        return sb.toString();
    }
}
