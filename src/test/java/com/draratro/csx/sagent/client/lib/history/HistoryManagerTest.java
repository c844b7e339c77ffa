/*
 * Checks that HistoryManager persists clock history: one manager saves items and commits them with
 * saveChanges, and a fresh manager on the same context reads them back, so every assertion crosses
 * a save and a reload. The tests cover newest-first listing, a start date combined with a count
 * limit, clearing a component's history, discarding with cancelChanges, and keeping only the ten
 * newest items.
 */
package com.draratro.csx.sagent.client.lib.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    /**
     * The component config the history is filed under; every save, load and clear in this test
     * uses it.
     */
    private static final ComponentConfigItem CLOCK = ComponentConfigItem.parse("sagent-recipe-clock-s1p2r2");

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * A new manager on each call, so reads go through storage rather than through one instance's
     * memory.
     */
    private HistoryManager manager() {
        HistoryManager manager = new HistoryManager();
        manager.initialize(mContext);
        return manager;
    }

    /**
     * One item per save, and the item's time is also the save date, so the order can be read from
     * the items themselves.
     */
    private static void save(HistoryManager manager, long time) {
        HistoryObject history = new HistoryObject();
        history.addHistoryItem(new ClockCheckTimeHistoryItem(time));
        manager.saveHistory(CLOCK, history, new Date(time));
    }

    private static List<Long> times(HistoryObject history) {
        List<Long> times = new ArrayList<>();
        for (HistoryItem item : history.getHistoryItemList()) {
            times.add(((ClockCheckTimeHistoryItem) item).getTimeInMillis());
        }
        return times;
    }

    @Test
    public void savedHistoryIsListedNewestFirstAndCleared() {
        HistoryManager manager = manager();
        save(manager, 1000L);
        save(manager, 3000L);
        save(manager, 2000L);
        manager.saveChanges();

        HistoryManager reader = manager();
        // Null date and null count apply no filter: all three come back newest first, whatever
        // order they were saved in.
        assertEquals(java.util.Arrays.asList(3000L, 2000L, 1000L), times(reader.loadHistoryOrderByDateDesc(CLOCK, null, null)));
        assertEquals("from a date on, at most a count",
                java.util.Arrays.asList(3000L), times(reader.loadHistoryOrderByDateDesc(CLOCK, new Date(2000L), 1)));
        // The clear only lasts after saveChanges; a fresh manager then finds the list empty.
        reader.clearHistory(CLOCK);
        reader.saveChanges();

        assertTrue(manager().loadHistoryOrderByDateDesc(CLOCK, null, null).getHistoryItemList().isEmpty());
    }

    @Test
    public void cancelledChangesAreNotKeptAndOnlyTheTenNewestStay() {
        HistoryManager manager = manager();
        // Twelve saves, at 1000 through 12000.
        for (long t = 1; t <= 12; t++) {
            save(manager, t * 1000L);
        }
        manager.saveChanges();
        HistoryManager discarding = manager();
        // Saved on a separate manager and then cancelled, so 99000 never reaches storage.
        save(discarding, 99000L);
        discarding.cancelChanges();

        List<Long> kept = times(manager().loadHistoryOrderByDateDesc(CLOCK, null, null));
        assertEquals(10, kept.size());
        // Ten of the twelve remain, 12000 down to 3000; 1000 and 2000 are gone, and the cancelled
        // 99000 is absent.
        assertEquals(Long.valueOf(12000L), kept.get(0));
        assertEquals(Long.valueOf(3000L), kept.get(9));
    }
}
