/*
 * Declares one callback, onUpgrade, which hands an implementer an UpgradeInfo.
 */
package app.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(UpgradeInfo upgradeInfo);
}
