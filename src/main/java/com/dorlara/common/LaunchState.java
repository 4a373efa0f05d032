/*
 * Holds one process-wide launch state code that stays -1 until set.
 */
package com.dorlara.common;

public class LaunchState {

    public static int state = -1;

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        LaunchState.state = state;
    }

}
