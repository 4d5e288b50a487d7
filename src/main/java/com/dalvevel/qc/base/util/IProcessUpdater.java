/*
 * Callback that receives progress as a total and a current count.
 */
package com.dalvevel.qc.base.util;

public interface IProcessUpdater {
    void updateCurrentValue(int totalValue, int currentValue);

    void updateSecondaryCurrentValue(int totalValue, int currentValue);
}
