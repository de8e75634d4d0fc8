/*
 * Hosts the Compose screen, builds the repositories and view model, and feeds the view model phone
 * sensor data and photo results. onCreate creates the camera, Pushover, mail and update clients,
 * with each host overridable through a Java system property. It then obtains the view model
 * through its factory, sets the content, and requests location and camera permissions. GPS fixes
 * and rotation-vector readings are passed on through updateLocation and updateCompass. A photo is
 * written to a cache file through a FileProvider URI, and its path is kept in pendingPhoto and in
 * the saved-state bundle so the result still finds it after the activity is recreated.
 */
package com.example.configuradorcameras

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import java.io.File

class MainActivity : ComponentActivity(), SensorEventListener {
    private lateinit var viewModel: CameraConfigViewModel
    private var pendingPhoto: File? = null
    /**
     * The listener reads the lateinit viewModel. It is only registered in startSensors, which runs
     * after onCreate has assigned viewModel.
     */
    private val locationListener = LocationListener { viewModel.updateLocation(it.latitude, it.longitude) }
    /**
     * Activity result launchers must be registered before the activity starts, which is why they
     * are property initialisers. If pendingPhoto is null when the result arrives, the result is
     * ignored.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        pendingPhoto?.let { viewModel.onPhotoCaptured(saved, it) }
    }
    /**
     * Calls startSensors whatever the user granted; startSensors checks the location permission
     * itself.
     */
    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { startSensors() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending photo path, so a camera result delivered after recreation is
        // matched to its file.
        pendingPhoto = savedInstanceState?.getString(PENDING_PHOTO)?.let(::File)
        // The hosts the app talks to; a run can point them at stand-ins (Java system properties), defaults are the committed ones
        fun setting(name: String, default: String) = System.getProperty("configuradorcameras.$name") ?: default
        val cameraRepository = CameraRepository(setting("camera_url", BuildConfig.CAMERA_API_URL))
        val pushoverService = PushoverService.create(setting("pushover_url", BuildConfig.PUSHOVER_API_URL))
        val emailSender = EmailSender(
            smtpHost = setting("smtp_host", BuildConfig.EMAIL_SMTP_HOST),
            smtpPort = setting("smtp_port", BuildConfig.EMAIL_SMTP_PORT.toString()).toInt(),
        )
        val notificationDao = AppDatabase.getDatabase(this).notificationDao()
        val pushoverRepository = PushoverRepository(applicationContext, pushoverService, notificationDao, cameraRepository, emailSender)
        val apkUpdateRepository = ApkUpdateRepository(applicationContext, manifestUrl = setting("manifest_url", BuildConfig.APK_MANIFEST_URL))
        // On recreation, ViewModelProvider returns the existing view model and does not call the
        // factory, so the repositories built above are only used the first time.
        viewModel = ViewModelProvider(this, CameraConfigViewModelFactory(cameraRepository, pushoverRepository, apkUpdateRepository))
            .get(CameraConfigViewModel::class.java)
        setContent {
            MaterialTheme {
                CameraConfigScreen(viewModel, onCapturePhoto = ::capturePhoto)
            }
        }
        permissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA))
        // Also called immediately, so sensors start without waiting for the permission dialog when
        // access was already granted. The permission callback then calls it a second time.
        startSensors()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingPhoto?.let { outState.putString(PENDING_PHOTO, it.path) }
    }

    override fun onDestroy() {
        super.onDestroy()
        getSystemService(LocationManager::class.java)?.removeUpdates(locationListener)
        getSystemService(SensorManager::class.java)?.unregisterListener(this)
    }

    private fun startSensors() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getSystemService(LocationManager::class.java)
                ?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2_000L, 0f, locationListener)
        }
        val sensors = getSystemService(SensorManager::class.java) ?: return
        // Unregistering first means the second call, from the permission callback, does not leave
        // the listener registered twice.
        sensors.unregisterListener(this)
        sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        // Element 0 of getOrientation is the azimuth in radians, from -π to π, so in degrees it
        // runs from -180 to 180.
        val azimuth = Math.toDegrees(SensorManager.getOrientation(rotation, FloatArray(3))[0].toDouble())
        // Shifts the angle into 0 to 360. For example, -90 becomes (270 % 360) = 270.
        viewModel.updateCompass(((azimuth + 360.0) % 360.0).toFloat())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun capturePhoto() {
        // Each photo gets a timestamped name under cache/photos, and mkdirs creates that folder.
        // The FileProvider declared with authority "<package>.fileprovider" must expose this path.
        val photo = File(cacheDir, "photos/foto_${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() }
        pendingPhoto = photo
        // The view model is told the capture has started before the camera app opens, so the
        // screen shows "Capturando foto..." in the meantime.
        viewModel.onPhotoCaptureStarted()
        takePicture.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", photo))
    }

    private companion object {
        const val PENDING_PHOTO = "pendingPhoto"
    }
}
