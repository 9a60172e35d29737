/*
 * Checks the consent screen for both answers: its text carries clickable links, and each button
 * stores its code under "consentimiento", returns RESULT_OK and finishes the screen.
 */
package bica.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bica.sensor.tracker.R;

@RunWith(RobolectricTestRunner.class)
public class ConsentimientoTest
{

    @Test public void eachAnswerIsStoredAndReturned()
    {
        // Each pair is a button id and the code it must store; both answers return the same result
        // code, so only the stored value tells them apart.
        int[][] answers = {{R.id.aceptaSi, 1111}, {R.id.aceptaNo, 1112}};
        for (int[] answer : answers)
        {
            // A new activity for each answer, because the click finishes the previous one.
            Consentimiento activity = Robolectric.buildActivity(Consentimiento.class).setup().get();
            TextView texto = activity.findViewById(R.id.textoConsentimiento);
            assertTrue(texto.getMovementMethod() instanceof LinkMovementMethod);

            activity.findViewById(answer[0]).performClick();
            assertEquals(answer[1], activity.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getInt("consentimiento", 0));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }
}
