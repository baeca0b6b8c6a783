/*
 * Tests the screen that orders and chooses the often-used modules shown in the workbench. Each
 * test logs in, taps 更多 in the workbench group, and reads the draggable grid's adapter directly.
 * One test reorders the modules with a long press and an adapter move, then saves. The other opens
 * the editor from the grid's last cell, toggles two modules and saves. Both compare the module ids
 * the server keeps for user w1001 with the names the grid shows.
 */
package com.zalrevio.mobileplatform.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.workbench.fragment.MicroAppFragmentTest;
import com.zalrevio.test.AppTestSupport;
import com.zalrevio.weizhushou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My often-used modules: reorder them; choose which they are. */
@RunWith(RobolectricTestRunner.class)
public class QuickEntryActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void reorderedModulesAreSaved() {
        Activity quickEntry = openQuickEntry();
        DraggableGridAdapter grid = grid(quickEntry);
        List<String> shown = modules(grid);
        List<String> saved = oftenUsed();
        // The test account starts with two often-used modules.
        assertEquals(2, shown.size());

        // a long press starts the editing mode; the drag ends in the adapter's move
        RecyclerView view = quickEntry.findViewById(R.id.dynamicGrid);
        view.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // Moving adapter position 1 to 2 swaps the two modules, as both asserts below expect.
        grid.onMoveItem(1, 2);
        // The right-hand title button saves, and the wait lets the request reach the server.
        AppTestSupport.click(quickEntry.findViewById(R.id.layout_right_two));
        AppTestSupport.run(1000);

        assertEquals(Arrays.asList(saved.get(1), saved.get(0)), oftenUsed());
        assertEquals(Arrays.asList(shown.get(1), shown.get(0)), modules(grid));
    }

    @Test
    public void editAddsAndRemovesModules() {
        Activity quickEntry = openQuickEntry();
        RecyclerView view = quickEntry.findViewById(R.id.dynamicGrid);
        DraggableGridAdapter grid = grid(quickEntry);
        // The grid's last cell opens the editor rather than a module.
        AppTestSupport.click(view.findViewHolderForAdapterPosition(grid.getItemCount() - 1).itemView);
        Activity edit = AppTestSupport.next();
        assertTrue(edit instanceof EditQuickEntryActivity);
        AppTestSupport.run(1000);

        ListView list = edit.findViewById(R.id.editListView);
        // Tapping a row toggles that module. After these two taps and a save, the server holds m4
        // then m3.
        tap(list, "发起审批");
        tap(list, "我的待办");
        AppTestSupport.click(edit.findViewById(R.id.layout_right_two));
        AppTestSupport.run(2000);

        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("m4", "m3"), oftenUsed());
        // The grid follows the saved choice without reopening the screen.
        assertEquals(Arrays.asList("预定会议室", "发起审批"), modules(grid));
    }

    /** logs in and taps 更多 in the workbench's often-used group */
    private static Activity openQuickEntry() {
        View bench = MicroAppFragmentTest.workbench(AppTestSupport.logIn(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
        MicroAppFragmentTest.clickText(bench, "更多");
        Activity quickEntry = AppTestSupport.next();
        assertTrue(quickEntry instanceof QuickEntryActivity);
        AppTestSupport.run(1000);
        return quickEntry;
    }

    private static DraggableGridAdapter grid(Activity quickEntry) {
        RecyclerView view = quickEntry.findViewById(R.id.dynamicGrid);
        return WrapperAdapterUtils.findWrappedAdapter(view.getAdapter(), DraggableGridAdapter.class);
    }

    /** the names of the modules the grid shows, in order */
    private static List<String> modules(DraggableGridAdapter grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getItemCount(); i++) {
            QuickEntryBean bean = grid.getItem(i);
            // Only REAL_DATA items are kept, so any other cells the adapter holds, such as the
            // last cell, are left out.
            if (bean.getViewType() == DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                names.add(bean.getModuleName());
            }
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // Builds each row from the adapter instead of reading on-screen children, so rows outside
        // the visible area are found too.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (AppTestSupport.texts(row).contains(name)) {
                // Clicks with the adapter's own item id, as a tap on the list would.
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                return;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    /** zhangsan's often-used module ids as the back end keeps them */
    private static List<String> oftenUsed() {
        List<String> ids = new ArrayList<>();
        // Reads the live server record; the list stays empty if no user has id w1001.
        for (JsonElement user : AppTestSupport.server().data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("wzs_user_id").getAsString().equals("w1001")) {
                JsonArray often = user.getAsJsonObject().getAsJsonArray("often_used");
                often.forEach(id -> ids.add(id.getAsString()));
            }
        }
        return ids;
    }
}
