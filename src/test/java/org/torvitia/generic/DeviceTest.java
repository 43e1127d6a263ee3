/*
 * Checks through Robolectric's ShadowBuild that Device.isFirmwareInstallAvailable is false for the
 * first set of manufacturer, model and incremental build values and true for the second set.
 */
package org.torvitia.generic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void firmwareInstallReadsTheBuildNumberOnlyOnAgapaoTablets() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-T350");
        ShadowBuild.setVersionIncremental("T350XXU1CRJ1");
        assertFalse(Device.isFirmwareInstallAvailable());

        // All three fields are set again, so the second check depends on none of the first block's
        // values.
        ShadowBuild.setManufacturer("Voice of God Recordings");
        ShadowBuild.setModel("Agapao Tablet");
        ShadowBuild.setVersionIncremental("601");
        assertTrue(Device.isFirmwareInstallAvailable());
    }
}
