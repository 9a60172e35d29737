/*
 * Shows a consent text with clickable links and two buttons. A tap on either button stores the
 * answer as an int under "consentimiento" in the private "Preferencias" store, then closes the
 * screen. The caller gets RESULT_OK whichever button was tapped, so it has to read the stored
 * value to learn the answer.
 */
package bica.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bica.sensor.tracker.R;

public class Consentimiento extends Activity implements View.OnClickListener
{

    TextView consentTextView;
    Button theButtonYes, theButtonNo;

    @Override public void onClick(View v)
    {
        // A click from any other view writes no key, but still commits and closes the screen with
        // RESULT_OK.
        SharedPreferences.Editor editor = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
        // 1111 = consent given, 1112 = consent refused
        if (v == theButtonYes)
        {
            editor.putInt("consentimiento", 1111);
        }
        else
        {
            if (v == theButtonNo)
            {
                editor.putInt("consentimiento", 1112);
            }
        }
        editor.commit();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consentimiento);
        consentTextView = findViewById(R.id.textoConsentimiento);
        // The null check keeps a layout without this text view working; LinkMovementMethod makes
        // links in the text respond to taps.
        if (consentTextView != null)
            consentTextView.setMovementMethod(LinkMovementMethod.getInstance());


        theButtonYes = findViewById(R.id.aceptaSi);

        theButtonYes.setOnClickListener(this);
        theButtonNo = findViewById(R.id.aceptaNo);
        theButtonNo.setOnClickListener(this);
    }
}
