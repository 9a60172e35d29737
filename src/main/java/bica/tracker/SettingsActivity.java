/*
 * Lets the user edit the sampling interval, email address, screen-on and log-file switches, and
 * which of eleven sensor readings are shown, all kept in the private "Preferencias" store.
 * onCreate binds views and loads the interval and the two switches. onResume loads availability
 * flags and per-sensor choices and fills the checkboxes. Checkbox clicks update arrayVerSensores,
 * which onPause writes back along with the email. The interval is saved only by the OK button, and
 * the log switch is saved only once storage write permission is held; when it is missing, the
 * permission is requested and the result is handled in onRequestPermissionsResult.
 */
package bica.tracker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bica.sensor.tracker.R;

public class SettingsActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener
{

    Button theOkButton;
    EditText theEmailEditText;
    EditText theFrequencyEditText;
    String emailAddress;
    CheckBox verAcelerometro, verTemperatura, verGiroscopio, verLight, verMagnetic, verPressure, verProximity, verHumedad, verLocation, verElevation, verSpeed;
    Boolean tieneAcelerometro, tieneTemperatura, tieneGiroscopio, tieneLight, tieneMagnetic, tienePresion, tieneProximidad, tieneHumedad;
    Boolean verAcelerometrob, verTemperaturab, verGiroscopiob, verLightb, verMagneticb, verPressureb, verProximityb, verHumedadb, verLocationb, verElevationb, verSpeedb;
    LinearLayout container_acelerometro, container_temperature, container_gyroscope, container_light, container_magnetic, container_pressure, container_proximity, container_humedad, container_location, container_elevation, container_speed;


    /**
     * arrayLayoutsSensores, arrayCheckBox and arrayVerSensores share one index order:
     * accelerometer, gyroscope, temperature, light, magnetic, pressure, proximity, humidity,
     * location, elevation, speed. The first eight entries also match arrayTieneSensores.
     */
    int numSensors = 11;
    LinearLayout[] arrayLayoutsSensores = new LinearLayout[numSensors];
    // Location, elevation and speed have no availability flag
    Boolean[] arrayTieneSensores = new Boolean[numSensors - 3];
    CheckBox[] arrayCheckBox = new CheckBox[numSensors];
    /**
     * Holds the current shown or hidden choice per sensor: filled from preferences in onResume,
     * changed by checkbox clicks and written back in onPause. Entries are Boolean objects that
     * start as null, so onPause relies on onResume having filled all eleven.
     */
    Boolean[] arrayVerSensores = new Boolean[numSensors];
    /**
     * Last loaded sampling interval in milliseconds; it defaults to 500 when nothing is stored.
     */
    int frecuenciaGuardada = 0;

    CheckBox botonScreenAlwaysON, botonLogFileActivar;

    /**
     * These hold the stored switch values; onClick flips them on each tap rather than reading the
     * checkbox.
     */
    Boolean screenAlwaysOn, logEnabled;

    /**
     * Looks up the eleven sensor rows and checkboxes and places them in the shared arrays in the
     * fixed index order, which differs from the field declaration order (gyroscope comes before
     * temperature). It must run before onResume reads the arrays, and every listed checkbox must
     * exist in the layout, because the loop below calls a method on each one.
     */
    void bindViews()
    {
        container_acelerometro = findViewById(R.id.contenedorSettingsAcelerometro);
        container_gyroscope = findViewById(R.id.contenedorSettingsGiroscopio);
        container_temperature = findViewById(R.id.contenedorSettingsTemperatura);
        container_light = findViewById(R.id.contenedorSettingsLight);
        container_magnetic = findViewById(R.id.contenedorSettingsMagnetic);
        container_pressure = findViewById(R.id.contenedorSettingPressure);
        container_proximity = findViewById(R.id.contenedorSettingProximity);
        container_humedad = findViewById(R.id.contenedorSettingHumedad);
        container_location = findViewById(R.id.contenedorSettingLocation);
        container_elevation = findViewById(R.id.contenedorSettingElevation);
        container_speed = findViewById(R.id.contenedorSettingSpeed);

        arrayLayoutsSensores[0] = container_acelerometro;
        arrayLayoutsSensores[1] = container_gyroscope;
        arrayLayoutsSensores[2] = container_temperature;
        arrayLayoutsSensores[3] = container_light;
        arrayLayoutsSensores[4] = container_magnetic;
        arrayLayoutsSensores[5] = container_pressure;
        arrayLayoutsSensores[6] = container_proximity;
        arrayLayoutsSensores[7] = container_humedad;
        arrayLayoutsSensores[8] = container_location;
        arrayLayoutsSensores[9] = container_elevation;
        arrayLayoutsSensores[10] = container_speed;

        verAcelerometro = findViewById(R.id.verAcelerometro);
        verTemperatura = findViewById(R.id.verTemperatura);
        verGiroscopio = findViewById(R.id.verGiroscopio);
        verLight = findViewById(R.id.verLight);
        verMagnetic = findViewById(R.id.verMagnetic);
        verPressure = findViewById(R.id.verPressure);
        verProximity = findViewById(R.id.verProximity);
        verHumedad = findViewById(R.id.verHumedad);
        verLocation = findViewById(R.id.verLocation);
        verElevation = findViewById(R.id.verElevation);
        verSpeed = findViewById(R.id.verSpeed);

        arrayCheckBox[0] = verAcelerometro;
        arrayCheckBox[1] = verGiroscopio;
        arrayCheckBox[2] = verTemperatura;
        arrayCheckBox[3] = verLight;
        arrayCheckBox[4] = verMagnetic;
        arrayCheckBox[5] = verPressure;
        arrayCheckBox[6] = verProximity;
        arrayCheckBox[7] = verHumedad;
        arrayCheckBox[8] = verLocation;
        arrayCheckBox[9] = verElevation;
        arrayCheckBox[10] = verSpeed;

        // Clicks on every sensor checkbox go to onClick, which finds the checkbox's index by
        // comparing view identity.
        for (int i = 0; i < numSensors; i++)
            arrayCheckBox[i].setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Shows the same toast as the OK path, but back itself saves nothing here; onPause saves
        // the sensor choices and email as the activity leaves.
        Toast.makeText(getApplicationContext(), "Preferences saved", Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

    @Override public void onClick(View v)
    {
        if (v == theOkButton)
        {
            // Any text that is not a whole number, including empty input or a value beyond the int
            // range, falls back to 0 and so fails the 100 ms minimum below. For example, "250" is
            // stored and the screen closes, while "50" or "abc" only shows the warning toast.
            int frecuencia_guardada;
            try
            {
                frecuencia_guardada = Integer.valueOf(theFrequencyEditText.getText().toString());
            }
            catch (NumberFormatException ex)
            {
                frecuencia_guardada = 0;
            }
            if (frecuencia_guardada >= 100)
            {
                SharedPreferences.Editor preferenciasEditor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();

                preferenciasEditor.putInt("frecuencia_guardada", frecuencia_guardada);
                preferenciasEditor.commit();

                Toast.makeText(getApplicationContext(), "Preferences saved", Toast.LENGTH_SHORT).show();

                // Closes the screen; onPause then runs and saves the sensor choices and email
                // along with the interval.
                super.onBackPressed();

                finish();
            }
            else
                Toast.makeText(getApplicationContext(), "Sampling time must be greater or equal than 100ms", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (v == botonScreenAlwaysON)
            {
                // The checkbox has already toggled itself, so flipping the field keeps the two in
                // step, because both started from the same stored value in onCreate.
                screenAlwaysOn=!screenAlwaysOn;
                SharedPreferences.Editor preferenciasEditor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
                preferenciasEditor.putBoolean("pantalla_siempre_encendida",screenAlwaysOn);
                preferenciasEditor.commit();
            }
            else if (v == botonLogFileActivar)
            {
                // The log switch is saved at once only when storage write permission is held.
                // Otherwise the permission flow runs, and later either onRequestPermissionsResult
                // stores the change or the checkbox is unchecked.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {

                    // Android returns true here after the user has declined before, so an
                    // explanation dialog comes first and the request is made only from its
                    // positive button.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("If you want to track sensors, we need to access the storage to save the files");

                        builder.setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Request code 133 ties this request to the matching case
                                        // in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(SettingsActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                133);
                                    }
                                });

                        builder.setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes the tick the click already put on the checkbox;
                                        // logEnabled and the stored value stay unchanged.
                                        botonLogFileActivar.setChecked(false);
                                        dialog.cancel();
                                    }
                                });

                        // Back or a tap outside the dialog counts as declining too.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                botonLogFileActivar.setChecked(false);
                            }
                        });

                        builder.show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 133);
                    }
                }
                else
                {
                    // Permission is already held, so the value is flipped and stored at once to
                    // match the checkbox state.
                    logEnabled = !logEnabled;

                    SharedPreferences.Editor preferenciasEditor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
                    preferenciasEditor.putBoolean("log_habilitado", logEnabled);
                    preferenciasEditor.commit();

                }
            }

            // Runs for every click other than the OK button, including the two switches, which
            // match no entry and leave the array unchanged; break stops at the first view that is
            // the same object.
            for (int i = 0; i < numSensors; i++)
            {
                if (v == arrayCheckBox[i])
                {
                    arrayVerSensores[i] = arrayCheckBox[i].isChecked();
                    break;
                }
            }
        }
    }

    /**
     * Loads only the interval and the two switches. Sensor choices, availability flags and email
     * are loaded in onResume, which the lifecycle runs after this method, so bindViews has filled
     * the arrays before onResume reads them.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        theOkButton = findViewById(R.id.okButton);
        theOkButton.setOnClickListener(this);
        theEmailEditText = findViewById(R.id.emailAddress);
        EditText theIntervaloMedidaEditText = findViewById(R.id.tSampling);
        EditText theIntervaloPantallaEditText = findViewById(R.id.tScreen);

        TextView theFreqTextView = findViewById(R.id.textFrequency);
        theFrequencyEditText = findViewById(R.id.selectFrequency);
        bindViews();

        SharedPreferences preferenciasGuardadas = getSharedPreferences("Preferencias", MODE_PRIVATE);
        frecuenciaGuardada = preferenciasGuardadas.getInt("frecuencia_guardada", 500);
        screenAlwaysOn = preferenciasGuardadas.getBoolean("pantalla_siempre_encendida", false);

        botonScreenAlwaysON=findViewById(R.id.botonScreenAlwaysON);
        botonScreenAlwaysON.setOnClickListener(this);
        botonScreenAlwaysON.setChecked(screenAlwaysOn);

        logEnabled = preferenciasGuardadas.getBoolean("log_habilitado", false);

        botonLogFileActivar=findViewById(R.id.botonLogFileActivar);
        botonLogFileActivar.setOnClickListener(this);
        botonLogFileActivar.setChecked(logEnabled);

        // Concatenating with an empty string turns the int into its decimal text; for example, 500
        // becomes "500".
        theFrequencyEditText.setText(frecuenciaGuardada + "");
    }

    @Override protected void onPause()
    {
        // Saves the sensor choices under keys that must match the ones read in onResume; for
        // example, index 6 uses "verProximidad". Unboxing each entry relies on onResume having run
        // first.
        SharedPreferences.Editor preferenciasEditor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();

        preferenciasEditor.putBoolean("verAcelerometro", arrayVerSensores[0]);
        preferenciasEditor.putBoolean("verGiroscopio", arrayVerSensores[1]);
        preferenciasEditor.putBoolean("verTemperatura", arrayVerSensores[2]);
        preferenciasEditor.putBoolean("verLight", arrayVerSensores[3]);
        preferenciasEditor.putBoolean("verMagnetic", arrayVerSensores[4]);
        preferenciasEditor.putBoolean("verPressure", arrayVerSensores[5]);
        preferenciasEditor.putBoolean("verProximidad", arrayVerSensores[6]);
        preferenciasEditor.putBoolean("verHumedad", arrayVerSensores[7]);
        preferenciasEditor.putBoolean("verLocation", arrayVerSensores[8]);
        preferenciasEditor.putBoolean("verElevation", arrayVerSensores[9]);
        preferenciasEditor.putBoolean("verSpeed", arrayVerSensores[10]);


        // If reading the email field throws, the exception is swallowed and the previously stored
        // address stays as it was, while the sensor choices are still committed.
        try
        {
            String anEmailAddress = theEmailEditText.getText().toString();
            preferenciasEditor.putString("emailAddress", anEmailAddress);
        }
        catch (Exception ex)
        {

        }
        // commit writes synchronously, so the values are stored before the activity pauses.
        preferenciasEditor.commit();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] granted)
    {
        switch (requestCode)
        {
            case 133:
            {

                // An empty result array, which Android can return when the request is interrupted,
                // counts as a refusal: the checkbox is unchecked and nothing is stored.
                if (granted.length > 0 && granted[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Flips to match the checkbox the user ticked before the request; the path
                    // that asked for permission did not change logEnabled.
                    logEnabled = !logEnabled;

                    SharedPreferences.Editor preferenciasEditor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
                    preferenciasEditor.putBoolean("log_habilitado", logEnabled);
                    preferenciasEditor.commit();

                }
                else
                {
                    botonLogFileActivar.setChecked(false);
                }
                break;
            }
        }
    }
    /**
     * Reloads the email, interval, availability flags and sensor choices each time the screen
     * returns. It then hides the rows of absent sensors and sets every checkbox from the stored
     * choice, which defaults to shown.
     */
    @Override protected void onResume()
    {
        super.onResume();


        SharedPreferences preferenciasGuardadas = getSharedPreferences("Preferencias", MODE_PRIVATE);
        emailAddress = preferenciasGuardadas.getString("emailAddress", "");
        frecuenciaGuardada = preferenciasGuardadas.getInt("frecuencia_guardada", 500);
        // These flags default to false, so a sensor whose flag was never written counts as absent
        // and its row is hidden. Some keys are named differently from their fields, for example
        // "tieneLuz" and "tieneMagnetico".
        tieneAcelerometro = preferenciasGuardadas.getBoolean("tieneAcelerometro", false);
        tieneGiroscopio = preferenciasGuardadas.getBoolean("tieneGiroscopio", false);
        tieneTemperatura = preferenciasGuardadas.getBoolean("tieneTemperatura", false);
        tieneLight = preferenciasGuardadas.getBoolean("tieneLuz", false);
        tieneMagnetic = preferenciasGuardadas.getBoolean("tieneMagnetico", false);
        tienePresion = preferenciasGuardadas.getBoolean("tienePresion", false);
        tieneProximidad = preferenciasGuardadas.getBoolean("tieneProximidad", false);
        tieneHumedad = preferenciasGuardadas.getBoolean("tieneHumedad", false);

        arrayTieneSensores[0] = tieneAcelerometro;
        arrayTieneSensores[1] = tieneGiroscopio;
        arrayTieneSensores[2] = tieneTemperatura;
        arrayTieneSensores[3] = tieneLight;
        arrayTieneSensores[4] = tieneMagnetic;
        arrayTieneSensores[5] = tienePresion;
        arrayTieneSensores[6] = tieneProximidad;
        arrayTieneSensores[7] = tieneHumedad;

        // Hide the settings of sensors the device does not have
        for (int i = 0; i < numSensors - 3; i++)
        {
            // Only the first eight rows have a flag, so location, elevation and speed always stay
            // visible. This loop only ever sets rows to GONE and never makes one visible again.
            if (!arrayTieneSensores[i])
            {
                arrayLayoutsSensores[i].setVisibility(View.GONE);
            }
        }

        // Choices default to true, so a sensor that was never configured starts ticked; these keys
        // must match the ones written in onPause.
        verAcelerometrob = preferenciasGuardadas.getBoolean("verAcelerometro", true);
        verGiroscopiob = preferenciasGuardadas.getBoolean("verGiroscopio", true);
        verTemperaturab = preferenciasGuardadas.getBoolean("verTemperatura", true);
        verLightb = preferenciasGuardadas.getBoolean("verLight", true);
        verMagneticb = preferenciasGuardadas.getBoolean("verMagnetic", true);
        verPressureb = preferenciasGuardadas.getBoolean("verPressure", true);
        verProximityb = preferenciasGuardadas.getBoolean("verProximidad", true);
        verHumedadb = preferenciasGuardadas.getBoolean("verHumedad", true);
        verLocationb = preferenciasGuardadas.getBoolean("verLocation", true);
        verElevationb = preferenciasGuardadas.getBoolean("verElevation", true);
        verSpeedb = preferenciasGuardadas.getBoolean("verSpeed", true);


        arrayVerSensores[0] = verAcelerometrob;
        arrayVerSensores[1] = verGiroscopiob;
        arrayVerSensores[2] = verTemperaturab;
        arrayVerSensores[3] = verLightb;
        arrayVerSensores[4] = verMagneticb;
        arrayVerSensores[5] = verPressureb;
        arrayVerSensores[6] = verProximityb;
        arrayVerSensores[7] = verHumedadb;
        arrayVerSensores[8] = verLocationb;
        arrayVerSensores[9] = verElevationb;
        arrayVerSensores[10] = verSpeedb;

        // setChecked does not trigger the click listener, so this loop leaves arrayVerSensores
        // unchanged.
        for (int i = 0; i < numSensors; i++)
        {
            if (arrayVerSensores[i])
                arrayCheckBox[i].setChecked(true);
            else
                arrayCheckBox[i].setChecked(false);
        }

        // Restores the saved email, or leaves the field empty when none is stored.
        theEmailEditText.setText(emailAddress);

    }

    /**
     * Returning false leaves the touch event unconsumed, so the view's normal touch handling
     * continues.
     */
    @Override public boolean onTouch(View v, MotionEvent event)
    {

        return false;
    }
}
