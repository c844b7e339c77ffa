/*
 * Checks the news category screen's order after English (US) is chosen on the main activity in
 * setUp. shown reads each row's name from the adapter, and touch sends one MotionEvent to the
 * list. The test drags a row with three touch events and ends the screen's lifecycle. It then
 * compares both the model's stored list and a fresh screen against the dragged order.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;

/**
 * The news category screen lists the categories of the dialogue language in their stored order,
 * and a row dragged by its handle changes the order the agent reads the news in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCategoryScreenTest {

    @Before
    public void setUp() {
        AgentUiTestSupport.preparePhone();
        SAgentActivity main = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        AgentUiTestSupport.languageChosen(main, "en_US", "voice_en_us");
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * Rows come from the adapter's getView with no convertView, so every position is built new,
     * including rows that are not on screen.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.c_name)).getText().toString());
        }
        return names;
    }

    /**
     * MotionEvent.obtain takes the down time, the event time, the action, x, y and the meta state.
     * All events of one drag share the same down time, so the list sees a single gesture. recycle
     * returns the event to the pool after dispatch.
     */
    private static void touch(View target, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void showsTheStoredOrderAndStoresADraggedOne() {
        ActivityController<NewsCategorySettingActivity> screen =
                Robolectric.buildActivity(NewsCategorySettingActivity.class).setup();
        AgentUiTestSupport.idle();
        ListView list = screen.get().findViewById(R.id.category_list);
        assertEquals(Arrays.asList("Top stories", "Business", "Technology", "Sports", "Entertainment"), shown(list));

        // drag the first row by its handle onto the third row
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.drag_icon);
        // x is the centre of the handle in list coordinates: the handle's left inside the row,
        // plus the row's left, plus half the handle's width. y is the middle of the first row.
        float x = handle.getLeft() + first.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // target is the middle of the third row. Moving there and lifting places the first row
        // after the next two, so "Top stories" ends up third.
        float target = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        touch(list, MotionEvent.ACTION_MOVE, x, target, down);
        touch(list, MotionEvent.ACTION_UP, x, target, down);
        AgentUiTestSupport.idle();
        assertEquals(Arrays.asList("Business", "Technology", "Top stories", "Sports", "Entertainment"), shown(list));

        // The model's list is read only after pause, stop and destroy have all run on the screen.
        screen.pause().stop().destroy();
        UserSettingModel settings = screen.get().getModel(ModelType.USER_SETTING);
        assertEquals(Arrays.asList("Business", "Technology", "Top stories", "Sports", "Entertainment"),
                settings.getNewsCategoryList());

        NewsCategorySettingActivity again = Robolectric.buildActivity(NewsCategorySettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        assertEquals(settings.getNewsCategoryList(), shown((ListView) again.findViewById(R.id.category_list)));
    }
}
