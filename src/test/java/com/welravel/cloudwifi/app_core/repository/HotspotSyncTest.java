/*
 * Runs HotspotRepository.syncHotspots from a stored update timestamp with a small page size, then
 * checks that the changed hotspots were saved, the deleted one removed and the timestamp advanced.
 */
package com.welravel.cloudwifi.app_core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welravel.cloudwifi.StandIn;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.data.DatabaseHelper;
import com.welravel.cloudwifi.data.model.HotspotData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotspotSyncTest extends StandIn {
    @Test
    public void deltaIsSavedInBatchesAndDeletedIdsAreRemoved() throws Exception {
        CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();
        RuntimeExceptionDao<HotspotData, Long> dao = OpenHelperManager.getHelper(app, DatabaseHelper.class).getHotspotDataDao();
        // Row 1010 is inserted by raw SQL so the sync's deletion has an existing row to remove.
        dao.executeRaw("insert into hotspots2 (venueId) values (?)", "1010");
        app.getPreferences().setHotspotUpdateTimestamp("2015-03-05T00:00:00.000Z");
        HotspotRepository repository = app.getAppCoreComponent().hotspotRepository();
        // limit is set before syncing so the changed hotspots cannot all come in one batch.
        repository.limit = 2;

        // subscribe() starts the sync without blocking, so the loop below polls up to 100 times at
        // 100 ms, ten seconds in all.
        repository.syncHotspots(0, 0).subscribe();
        // since 03-05: 1014 and 1015 added, 1002 updated (three hotspots, two batches), 1010 deleted
        // waits for the end state, which no later step changes back
        for (int i = 0; i < 100 && !(dao.countOf() == 3 && dao.idExists(1002L) && dao.idExists(1014L) && dao.idExists(1015L)
                && "2015-03-15T12:00:00.000Z".equals(app.getPreferences().getHotspotUpdateTimestamp())); i++) Thread.sleep(100);
        assertFalse(dao.idExists(1010L));
        assertTrue(dao.idExists(1002L) && dao.idExists(1014L) && dao.idExists(1015L));
        // Checking a name shows that full rows were stored, not only ids.
        assertEquals("Westminster Visitor Centre", dao.queryForId(1015L).getName());
        assertEquals("2015-03-15T12:00:00.000Z", app.getPreferences().getHotspotUpdateTimestamp());
    }
}
