package com.example.configuradorcameras

/** Grava o SSID do Wi‑Fi, já normalizado, em /etc/ssid.conf (usado por writeSsid). */
internal class CameraRepositoryWriteSsidClosure(
    private val normalized: String,
) : suspend (SshClient) -> Result<Unit> {
    /**
     * The text is written exactly as given. For input CAM-09 the test expects the file to read
     * "SSID=FTR-CAM-09", so the prefix is added before this point.
     */
    override suspend fun invoke(client: SshClient): Result<Unit> {
        return client.writeFile("/etc/ssid.conf", normalized, false)
    }
}
