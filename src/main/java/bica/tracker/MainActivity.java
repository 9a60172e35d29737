package bica.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Launcher. Records which sensors the device has under the "tiene*" keys that SettingsActivity
 * reads, asks for consent through Consentimiento until it is given (1111), then opens the
 * settings. A refusal (1112) closes the app.
 */
public class MainActivity extends Activity
{

    static final int PEDIR_CONSENTIMIENTO = 1;

    // Each sensor type is stored under the key at the same index
    int[] tiposSensores = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_RELATIVE_HUMIDITY};
    String[] clavesSensores = {"tieneAcelerometro", "tieneGiroscopio", "tieneTemperatura", "tieneLuz", "tieneMagnetico", "tienePresion", "tieneProximidad", "tieneHumedad"};

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
        SharedPreferences.Editor preferenciasEditor = preferencias.edit();
        for (int i = 0; i < tiposSensores.length; i++)
            preferenciasEditor.putBoolean(clavesSensores[i], sensorManager.getDefaultSensor(tiposSensores[i]) != null);
        preferenciasEditor.commit();

        if (preferencias.getInt("consentimiento", 0) != 1111)
            startActivityForResult(new Intent(this, Consentimiento.class), PEDIR_CONSENTIMIENTO);
        else
            abrirSettings();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PEDIR_CONSENTIMIENTO)
        {
            // Consentimiento returns RESULT_OK for both answers, so the stored choice tells them apart
            if (getSharedPreferences("Preferencias", MODE_PRIVATE).getInt("consentimiento", 0) == 1111)
                abrirSettings();
            else
                finish();
        }
    }

    void abrirSettings()
    {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }
}
