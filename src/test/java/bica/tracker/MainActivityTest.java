/*
 * Drives the launcher through the consent screen with Robolectric: startAndAnswer starts
 * MainActivity, checks that it opens Consentimiento, clicks one answer there and delivers that
 * screen's result back to the launcher. The tests then inspect which activity the launcher started
 * next: the settings after consent, with sensor rows that match the sensors registered on the
 * device, and nothing after a refusal.
 */
package bica.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import bica.sensor.tracker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{

    /** Starts the launcher, answers the consent screen it opens and hands the answer back. */
    ShadowActivity startAndAnswer(int button)
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored consent, the launcher's first start must be a request for Consentimiento.
        Intent pedido = shadowOf(main).getNextStartedActivity();
        assertEquals(Consentimiento.class.getName(), pedido.getComponent().getClassName());
        Consentimiento consentimiento = Robolectric.buildActivity(Consentimiento.class, pedido).setup().get();
        consentimiento.findViewById(button).performClick();
        // receiveResult runs MainActivity.onActivityResult with the consent screen's result; the
        // launcher decides from the stored code, not from the result code.
        shadowOf(main).receiveResult(pedido, shadowOf(consentimiento).getResultCode(), shadowOf(consentimiento).getResultIntent());
        assertTrue(main.isFinishing());
        return shadowOf(main);
    }

    @Test public void consentGivenOpensSettingsWithOnlyTheDevicesSensors()
    {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Only the light sensor is registered, so the launcher stores tieneLuz as true and
        // tieneAcelerometro as false, which the settings screen turns into one visible and one
        // hidden row.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        Intent settings = startAndAnswer(R.id.aceptaSi).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedorSettingsLight).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contenedorSettingsAcelerometro).getVisibility());

        // Consent is asked once: the next start opens the settings directly
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test public void consentRefusedClosesWithoutSettings()
    {
        // A refusal finishes the launcher without starting any activity.
        assertNull(startAndAnswer(R.id.aceptaNo).getNextStartedActivity());
    }
}
