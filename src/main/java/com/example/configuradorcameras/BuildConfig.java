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

  // ── Segredos (marcadores: os valores reais são definidos no build) ────────
  public static final String pushover_token = "CHANGE_ME";
  public static final String pushover_user = "CHANGE_ME";
  public static final String ADMIN_PASSWORD = "CHANGE_ME";
  public static final String EMAIL_SMTP_HOST = "smtp.example.com";
  public static final int EMAIL_SMTP_PORT = 587;
  public static final String EMAIL_USERNAME = "configurador@example.com";
  public static final String EMAIL_PASSWORD = "CHANGE_ME";
  public static final String EMAIL_RECIPIENT = "registros@example.com";
}
