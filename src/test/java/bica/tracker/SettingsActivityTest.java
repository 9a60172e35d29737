/*
 * Exercises SettingsActivity against the shared "Preferencias" store. It covers the sampling time
 * field, which is saved only at 100 or more, and the screen-on and log file boxes, where the log
 * box goes through a storage permission request with code 133, preceded by a dialog when a
 * rationale is due. It also covers the sensor boxes, the email field and the back key. Each test
 * opens a fresh activity through open() and reads stored values back through preferencias(); where
 * a later pass in a test must start from defaults, the store is cleared first.
 */
package bica.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bica.sensor.tracker.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{

    /**
     * The permission behind the log file box, requested with code 133.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    // Slot order of SettingsActivity: each box with the key it is saved under
    static final int[] BOXES = {R.id.verAcelerometro, R.id.verGiroscopio, R.id.verTemperatura, R.id.verLight, R.id.verMagnetic, R.id.verPressure, R.id.verProximity, R.id.verHumedad, R.id.verLocation, R.id.verElevation, R.id.verSpeed};
    /**
     * Parallel to BOXES by index; the proximity box is saved under "verProximidad", not under a
     * key matching its id.
     */
    static final String[] KEYS = {"verAcelerometro", "verGiroscopio", "verTemperatura", "verLight", "verMagnetic", "verPressure", "verProximidad", "verHumedad", "verLocation", "verElevation", "verSpeed"};

    SharedPreferences preferencias()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    ActivityController<SettingsActivity> open()
    {
        // setup() takes the activity through create, start and resume, so its views are loaded and
        // clickable.
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @Test public void samplingTimeOfAtLeast100IsSavedAndClosesTheScreen()
    {
        SettingsActivity activity = open().get();
        EditText field = activity.findViewById(R.id.selectFrequency);
        // With nothing stored, the field shows 500.
        assertEquals("500", field.getText().toString());

        field.setText("100");
        activity.findViewById(R.id.okButton).performClick();
        assertEquals(100, preferencias().getInt("frecuencia_guardada", 0));
        assertEquals("Preferences saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test public void samplingTimeUnder100OrNotANumberIsRefused()
    {
        // 99 is just below the limit and "abc" does not parse as a number; both must give the same
        // message, store nothing and leave the screen open.
        for (String text : new String[]{"99", "abc"})
        {
            SettingsActivity activity = open().get();
            ((EditText) activity.findViewById(R.id.selectFrequency)).setText(text);
            activity.findViewById(R.id.okButton).performClick();
            assertEquals("Sampling time must be greater or equal than 100ms", ShadowToast.getTextOfLatestToast());
            assertFalse(preferencias().contains("frecuencia_guardada"));
            assertFalse(activity.isFinishing());
        }
    }

    @Test public void screenAlwaysOnFlipsAndIsSaved()
    {
        // Stored before opening, so the box must come up checked from the saved value.
        preferencias().edit().putBoolean("pantalla_siempre_encendida", true).commit();
        SettingsActivity activity = open().get();
        CheckBox box = activity.findViewById(R.id.botonScreenAlwaysON);
        assertTrue(box.isChecked());

        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(preferencias().getBoolean("pantalla_siempre_encendida", true));
    }

    @Test public void logFileWithPermissionHeldFlipsAndIsSaved()
    {
        // With the permission already held, the click saves directly and no request is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SettingsActivity activity = open().get();
        activity.findViewById(R.id.botonLogFileActivar).performClick();
        assertTrue(preferencias().getBoolean("log_habilitado", false));
    }

    /** Clicks the log file box without the permission and checks that 133 was requested. */
    CheckBox clickLogFileAndExpectRequest(SettingsActivity activity)
    {
        CheckBox box = activity.findViewById(R.id.botonLogFileActivar);
        box.performClick();
        // Robolectric records the request instead of asking, so the test can check its code and
        // permission and answer it later by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(133, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        return box;
    }

    @Test public void logFileAsksForPermissionAndFollowsTheAnswer()
    {
        SettingsActivity activity = open().get();
        clickLogFileAndExpectRequest(activity);
        activity.onRequestPermissionsResult(133, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(preferencias().getBoolean("log_habilitado", false));

        // Cleared so that the denied pass starts with no saved log choice.
        preferencias().edit().clear().commit();
        activity = open().get();
        CheckBox box = clickLogFileAndExpectRequest(activity);
        activity.onRequestPermissionsResult(133, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial unchecks the box and leaves the key unwritten.
        assertFalse(box.isChecked());
        assertFalse(preferencias().contains("log_habilitado"));
    }

    @Test public void logFileAfterARefusalExplainsFirst()
    {
        // Telling the activity that a rationale is due makes the click show an explanation dialog
        // before any request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        SettingsActivity activity = open().get();
        activity.findViewById(R.id.botonLogFileActivar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work queued by the dialog button runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(133, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity = open().get();
        CheckBox box = activity.findViewById(R.id.botonLogFileActivar);
        box.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
        // The negative button unchecks the box and requests nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Back dismisses the dialog as a refusal
        box.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
    }

    @Test public void locationRowsAlwaysShowAndEachBoxKeepsItsOwnKey()
    {
        // Rows of absent sensors are hidden (see MainActivityTest); these three have no flag
        SettingsActivity activity = open().get();
        // Checked with the store empty, so visibility here does not depend on any saved value.
        for (int id : new int[]{R.id.contenedorSettingLocation, R.id.contenedorSettingElevation, R.id.contenedorSettingSpeed})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        // Each pass opens a fresh screen with every box checked by default, unchecks one box and
        // pauses; only that box's key must then read false, and resuming must keep it unchecked.
        for (int i = 0; i < BOXES.length; i++)
        {
            ActivityController<SettingsActivity> controller = open();
            CheckBox box = controller.get().findViewById(BOXES[i]);
            assertTrue(box.isChecked());
            box.performClick();
            controller.pause();
            for (int j = 0; j < KEYS.length; j++)
                assertEquals(KEYS[j], j != i, preferencias().getBoolean(KEYS[j], true));

            controller.resume();
            assertFalse(box.isChecked());
            // Cleared so that the next pass starts with every box at its default again.
            preferencias().edit().clear().commit();
        }
    }

    @Test public void emailIsSavedWhenLeftAndShownOnReturn()
    {
        ActivityController<SettingsActivity> controller = open();
        ((EditText) controller.get().findViewById(R.id.emailAddress)).setText("ana@example.org");
        // Leaving the screen stores the typed address, and the next screen opened must show it.
        controller.pause().stop();

        EditText field = open().get().findViewById(R.id.emailAddress);
        assertEquals("ana@example.org", field.getText().toString());
    }

    @Test public void backSavesAndCloses()
    {
        ActivityController<SettingsActivity> controller = open();
        controller.get().findViewById(R.id.verSpeed).performClick();
        controller.get().onBackPressed();
        assertEquals("Preferences saved", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // The unchecked speed box must be stored as false once the closing screen is paused.
        controller.pause();
        assertFalse(preferencias().getBoolean("verSpeed", true));
    }
}
