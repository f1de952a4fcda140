/*
 * Checks the DB helper against a database file installed by createDataBase and opened before each
 * test, then closed after it. Contacts are checked for listing by name, search over name and
 * numbers, repeated-number listing, deletion and selection flags. Tasks are checked for their
 * active flag and for listing by typ. The names and tasks helpers reduce result lists to strings,
 * so a whole list is compared in one assert.
 */
package com.ixbelor.onetouch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
    Context context = RuntimeEnvironment.getApplication();
    DB db;

    @Before
    public void install() throws IOException {
        // Each test installs and opens the shipped file; the after step closes it, so the next
        // test can install and open again.
        db = new DB(context);
        db.createDataBase();
        db.openDatabase();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Reduces List_Item1 rows to their names so lists compare with List.of.
     */
    static List<String> names(ArrayList list) {
        List<String> names = new ArrayList<>();
        for (Object item : list) names.add(((List_Item1) item).getName());
        return names;
    }

    /**
     * Each task becomes "num:active"; for example, a newly inserted task 1 gives "1:1".
     */
    static List<String> tasks(ArrayList list) {
        List<String> tasks = new ArrayList<>();
        for (Object item : list) tasks.add(((List_Item2) item).getNum() + ":" + ((List_Item2) item).getActive());
        return tasks;
    }

    @Test
    public void installingAgainKeepsTheRowsUntilTheVersionIsRaised() throws IOException {
        // A row added to the installed copy; installing again at the same version keeps it.
        db.insert_contacts("Sara", "0501", "+966501");
        db.close();
        db = new DB(context);
        db.createDataBase();
        db.openDatabase();
        assertEquals(List.of("Sara"), names(db.getRec_contacts()));
        // A file from an older version, as an update of the app finds it, is replaced by the shipped one.
        db.getWritableDatabase().setVersion(19);
        db.close();
        db = new DB(context);
        db.createDataBase();
        db.openDatabase();
        // With the stored version lowered, install replaced the file, so Sara is gone, and the
        // replaced file still takes new rows.
        assertEquals(List.of(), names(db.getRec_contacts()));
        db.insert_contacts("Omar", "0502", "+966502");
        assertEquals(List.of("Omar"), names(db.getRec_contacts()));
    }

    @Test
    public void contactsAreListedByNameSearchedAnywhereAndDeleted() {
        db.insert_contacts("Omar", "0501", "+966501");
        db.insert_contacts("Ali", "0777", "+966777");
        db.insert_contacts("Huda", "0612", "+966612");
        // Contacts are listed by name ascending: Ali, Huda, Omar.
        assertEquals(List.of("Ali", "Huda", "Omar"), names(db.getRec_contacts()));
        // Search matches anywhere in a field: "ud" in Huda's name, "77" in Ali's number, and a
        // full international number finds Omar.
        assertEquals(List.of("Huda"), names(db.getRec_search("ud")));
        assertEquals(List.of("Ali"), names(db.getRec_search("77")));
        assertEquals(List.of("Omar"), names(db.getRec_search("+966501")));
        assertEquals(List.of(), names(db.getRec_search("zz")));
        // delete_contacts returns the count of rows removed, 3 here.
        assertEquals(3, (int) db.delete_contacts());
        assertEquals(List.of(), names(db.getRec_contacts()));
    }

    @Test
    public void repeatedNumbersAreListedTogetherAndDeletedOneByOne() {
        db.insert_contacts("Omar", "0501", "+966501");
        db.insert_contacts("Ali", "0777", "+966777");
        db.insert_contacts("Abu Omar", "0501", "00966501");
        db.insert_contacts("Ali 2", "0777", "+966777");
        db.insert_contacts("Huda", "0612", "+966612");
        // Contacts that share a second value (0501, 0777) are listed next to each other, and Huda,
        // who has no twin, is left out.
        assertEquals(List.of("Omar", "Abu Omar", "Ali", "Ali 2"), names(db.getRec_number_repeat()));
        // One row is deleted by international number and name; Ali is then alone, so only the 0501
        // pair remains.
        assertEquals(1, (int) db.delete_repeat_contact("+966777", "Ali 2"));
        assertEquals(List.of("Omar", "Abu Omar"), names(db.getRec_number_repeat()));
    }

    @Test
    public void selectionIsSetPerNameAndNumberAndCleared() {
        db.insert_contacts("Omar", "0501", "+966501");
        db.insert_contacts("Omar", "0502", "+966502");
        db.insert_contacts("Ali", "0777", "+966777");
        // Selection is keyed on name plus international number, so only the 0502 Omar is selected,
        // while get_selected is queried by name and local number.
        db.update_selected_contacts("Omar", "+966502", "1");
        db.update_selected_contacts("Ali", "+966777", "1");
        assertEquals(0, db.get_selected("Omar", "0501"));
        assertEquals(1, db.get_selected("Omar", "0502"));
        assertEquals(List.of("Omar", "Ali"), names(db.getRec_contacts_selected()));
        // Clears the selection flag of every contact.
        db.update_notselected();
        assertEquals(0, db.get_selected("Ali", "0777"));
        assertEquals(List.of(), names(db.getRec_contacts_selected()));
    }

    @Test
    public void tasksStartActiveAndOnlyActiveOnesOfATypAnswer() {
        // Tasks are inserted active, and the last argument is the typ.
        db.insert_task("1", "hello", "hi", "sms");
        db.insert_task("2", "where", "home", "sms");
        db.insert_task("3", "ring", "busy", "call");
        assertEquals(List.of("1:1", "2:1", "3:1"), tasks(db.getRec_task()));
        assertEquals(1, db.get_active("2", "where", "home", "sms"));
        // A task is addressed by all four values: num, the two texts and typ.
        db.update_active_task("2", "where", "home", "sms", "0");
        assertEquals(0, db.get_active("2", "where", "home", "sms"));
        // getRec_respons("sms") returns only active sms tasks; 2 is now off and 3 is a call, so
        // only 1 remains.
        assertEquals(List.of("1:1"), tasks(db.getRec_respons("sms")));
        // Deleting returns 1 row, and the rest shows task 2 off and task 3 on.
        assertEquals(1, (int) db.delete_task("1", "hello", "hi", "sms"));
        assertEquals(List.of("2:0", "3:1"), tasks(db.getRec_task()));
    }
}
