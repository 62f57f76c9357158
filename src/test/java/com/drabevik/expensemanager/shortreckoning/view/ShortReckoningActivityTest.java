/*
 * Checks the short-reckoning screen. The test types an event name, presses Next, adds two persons
 * through the add dialog and removes the first with its row button. It then reads the private
 * mShortReckoning field by reflection to confirm two things: the event name survived Next, and
 * only the second person is left, both in the table and in the data.
 */
package com.drabevik.expensemanager.shortreckoning.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import com.drabevik.expensemanager.Device;
import com.drabevik.expensemanager.FreshInstall;
import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;
import com.drabevik.expensemanager.shortreckoning.data.ShortReckoning;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortReckoningActivityTest {

    @Rule
    public FreshInstall freshInstall = new FreshInstall();

    @Test
    public void nextKeepsTheEventNameAndARemovedPersonLeavesTheReckoning() throws Exception {
        MainApp.instance().bootstrap();
        ShortReckoningActivity screen = Robolectric.buildActivity(ShortReckoningActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etEventName)).setText("Trip");
        screen.findViewById(R.id.buttonNext).performClick();
        for (String name : new String[] {"Ann", "Bob"}) {
            shadowOf(screen).clickMenuItem(R.id.action_add);
            Device.settle();
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(add).getView()).getChildAt(0)).setText(name);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TableLayout persons = (TableLayout) screen.findViewById(R.id.tlPersons);
        // Rows follow the order in which persons were added, so child 0 is Ann's row, and its
        // button1 should remove her.
        persons.getChildAt(0).findViewById(R.id.button1).performClick();
        assertEquals(1, persons.getChildCount());

        // Reading by field name ties the test to "mShortReckoning". If the field is renamed, this
        // line throws NoSuchFieldException.
        Field data = ShortReckoningActivity.class.getDeclaredField("mShortReckoning");
        data.setAccessible(true);
        ShortReckoning reckoning = (ShortReckoning) data.get(screen);
        assertEquals("Trip", reckoning.getEventName());
        assertEquals(1, reckoning.getPersons().size());
        assertEquals("Bob", reckoning.getPersons().get(0).name);
    }
}
