package com.example.configuradorcameras;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.configuradorcameras2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6.9";
  public static final int VERSION_CODE = 20609;

  // ── Endereços das APIs ──────────────────────────────────────────────────
  // Endereço da câmera na rede local
  public static final String CAMERA_API_URL = "http://192.168.80.1/";

  // Endereço da API do Pushover
  public static final String PUSHOVER_API_URL = "https://api.pushover.net/";

  // ── Auto-Update ──────────────────────────────────────────────────────────
  // Endereço do arquivo JSON de manifesto de atualização
  public static final String APK_MANIFEST_URL = "https://updates.example/update/app-manifest.json";
}
