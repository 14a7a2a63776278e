package com.dalvolix.app;

import compat.ContextServices;

import notifications.NotificationChannelHelper;

import app.ui.ActivityTracker;
import app.ui.AppActionHandler;
import app.ui.AppConfig;
import app.ui.CatalogRepository;
import app.ui.HttpHelper;
import app.ui.ImageCache;
import app.ui.ThemeManager;
import app.ui.ViewFactory;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.util.LayoutUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Application entry point. The steps in onCreate run in order: later steps read the preferences
 * and config that earlier steps set.
 */
public final class App extends Application {
    public int startedActivityCount;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Otimizações globais de rede para as conexões HTTP.
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", "12");

        // Inicializa o contexto e as preferências compartilhadas.
        Context applicationContext = getApplicationContext();
        // These must be set before the getPrefString calls below, which read through ViewFactory.
        ViewFactory.appContext = applicationContext;
        ViewFactory.prefs = applicationContext.getSharedPreferences("app", Context.MODE_PRIVATE);

        // Cria a pasta de cache de imagens.
        File pasta = new File(getCacheDir(), "img");
        // The result is ignored. mkdirs also returns false when the folder already exists.
        pasta.mkdirs();
        ImageCache.cacheDir = pasta;

        // Restaura a configuração salva antes de aplicar tema e conexão.
        String salva = ViewFactory.getPrefString("config");
        JSONObject config = null;
        try {
            if (salva.length() != 0) {
                config = new JSONObject(salva);
            }
        } catch (Exception e) {
            // Configuração salva inválida: mantém a atual.
        }
        // If nothing was saved, or the JSON is invalid, AppConfig.config keeps its current value.
        // It must already be non-null, because the theme and Firebase steps call optJSONObject on
        // it.
        if (config != null) {
            AppConfig.config = config;
        }

        ThemeManager.applyTheme(this, AppConfig.config.optJSONObject("tema"), false);

        // Só configura a conexão quando já existe login salvo.
        if (ViewFactory.defaultInstance.isConfigured()) {
            // The credentials are set before the three background tasks are queued, so the tasks
            // see them.
            CatalogRepository.setCredentials(
                    ViewFactory.getPrefString("dns"),
                    ViewFactory.getPrefString("usuario"),
                    ViewFactory.getPrefString("senha")
            );

            HttpHelper.runInBackground(new AppActionHandler(this, 0));

            HttpHelper.runInBackground(new AppActionHandler(this, 1));

            HttpHelper.runInBackground(new AppActionHandler(this, 2));
        }

        // Cria o canal de notificações.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) ContextServices.getNotificationService(this);
            if (mgr != null) {
                // NotificationChannel exists only from API 26, which is why this block is guarded
                // by the SDK check.
                NotificationChannelHelper.prepare();
                NotificationChannel canal = NotificationChannelHelper.buildChannel();
                NotificationChannelHelper.configure(canal);
                mgr.createNotificationChannel(canal);
            }
        }

        // Inicializa o Firebase com a configuração recebida.
        LayoutUtils.initFirebase(this, AppConfig.config.optJSONObject("firebase"));

        registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }

    @Override
    public final void onTrimMemory(int nivel) {
        super.onTrimMemory(nivel);
        // RUNNING_LOW is 10, so this also covers RUNNING_CRITICAL (15) and every background level
        // (20 and up). RUNNING_MODERATE (5) keeps the cache.
        if (nivel >= TRIM_MEMORY_RUNNING_LOW) {
            ImageCache.memoryCache.evictAll();
        }
    }
}
