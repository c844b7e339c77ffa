/*
 * Checks that resource constants from several R classes agree with each other and with the
 * packaged resources. Where two classes declare the same raw or string resource, both constants
 * must hold the same id. The ids must also resolve through the application's Resources to the
 * expected entry names or to raw data that can be read.
 */
package com.velnenor.hostapp.xea10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The numeric resource ids written in the code's own R classes name the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void pinnedIdsResolveToTheNamedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(com.draratro.csx.sagent.client.service.lib.R.raw.sagent_cancel,
                jp.co.draratro.agent.client.R.raw.sagent_cancel);
        assertEquals(jp.co.draratro.agent.client.dialog_task_management.R.raw.sagent_waiting,
                jp.co.draratro.agent.client.R.raw.sagent_waiting);
        assertEquals("sagent_summaryinfo",
                res.getResourceEntryName(com.draratro.csx.sagent.client.service.lib.R.raw.sagent_summaryinfo));
        // Reading up to 64 bytes and getting a positive count shows the raw resource has content;
        // try-with-resources closes the stream.
        try (InputStream in = res.openRawResource(com.draratro.csx.sagent.client.service.lib.R.raw.sagent_start)) {
            assertTrue(in.read(new byte[64]) > 0);
        }
        assertEquals("app_name", res.getResourceEntryName(com.example.sagent_plugin_library.R.string.app_name));
        assertEquals(R.string.schedule_recipe_notify_title,
                com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.R.string.schedule_recipe_notify_title);
    }
}
