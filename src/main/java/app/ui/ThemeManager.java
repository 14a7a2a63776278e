/*
 * Holds the app's theme as static fields that the UI reads, with built-in defaults until
 * applyTheme overwrites them from a theme JSON. applyTheme parses colors and numeric settings,
 * then loads fonts and background images through resolveCachedFile. resolveCachedFile maps each
 * URL to a file in the app's "tema" directory via cacheFile, and downloads the file only when
 * online and not yet cached. buildBackground later combines the current colors, opacity and
 * bitmaps into a drawable. All state is static, so the most recent applyTheme call sets the theme
 * for every screen.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import app.parental.ParentalUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Tema: cores, fontes e imagens. Arquivos do tema ficam em cache local.
 */
public abstract class ThemeManager {
  public static Bitmap backgroundBitmap;
  public static Bitmap loginBitmap;

  public static int colorPrimary = Color.parseColor("#FF6600");
  public static int colorOnPrimary = Color.WHITE;
  public static int colorAccent = Color.parseColor("#FF8C00");
  public static int colorBackground = Color.parseColor("#06070D");
  public static int colorBackground2 = Color.parseColor("#0A192F");
  public static int colorSurface = Color.parseColor("#0F1424");
  public static int colorSurface2 = Color.parseColor("#18203A");
  public static int colorBorder = Color.parseColor("#232B45");
  public static int colorText = Color.parseColor("#EEF0F7");
  public static int colorTextMuted = Color.parseColor("#9AA3B8");
  public static int colorOk = Color.parseColor("#3DDC84");
  public static int colorDanger = Color.parseColor("#FF4D4F");
  public static float cornerRadius = 16f;
  public static float cardRadius = 12f;
  public static float focusScale = 1.08f;
  public static boolean sideMenuEnabled = true;
  public static boolean gradientBackground = true;
  public static float backgroundOpacity = 1f;

  public static Typeface titleTypeface = Typeface.create("sans-serif", Typeface.BOLD);
  public static Typeface textTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

  /**
   * Text of the last applied theme, which applyTheme uses to report whether the JSON changed. It
   * starts empty, so a first call with a null theme reports no change.
   */
  public static String lastThemeJson = "";

  /** Aplica variação alpha (0f..1f) à cor. */
  public static int withAlpha(float ratio, int color) {
    // For example, ratio 0.5 gives alpha 127, and ratio 1.2 is clamped to 255.
    int alpha = ParentalUtils.clamp((int)(ratio * 255), 0, 255);
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /** Aplica o tema. Retorna true se o JSON mudou.
   * @param online true => pode baixar fontes/imagens que faltam; false => só usa cache local (offline).
   */
  public static boolean applyTheme(Context ctx, JSONObject theme, boolean online) {
    String json = theme != null ? theme.toString() : "";
    if (json == null) json = "";
    JSONObject cores = theme != null ? theme.optJSONObject("cores") : null;
    // Each color falls back to its current value, so a missing, empty or unparsable entry, or a
    // null theme, leaves that color unchanged.
    colorPrimary = parseColor(cores, "primaria", colorPrimary);
    colorOnPrimary = parseColor(cores, "primaria_texto", colorOnPrimary);
    colorAccent = parseColor(cores, "destaque", colorAccent);
    colorBackground = parseColor(cores, "fundo", colorBackground);
    colorBackground2 = parseColor(cores, "fundo2", colorBackground2);
    colorSurface = parseColor(cores, "superficie", colorSurface);
    colorSurface2 = parseColor(cores, "superficie2", colorSurface2);
    colorBorder = parseColor(cores, "borda", colorBorder);
    colorText = parseColor(cores, "texto", colorText);
    colorTextMuted = parseColor(cores, "texto2", colorTextMuted);
    colorOk = parseColor(cores, "ok", colorOk);
    colorDanger = parseColor(cores, "perigo", colorDanger);

    // Radii, focus scale (clamped to 1..1.25), menu style, gradient and opacity change only when a
    // theme is given; a null theme keeps their previous values.
    if (theme != null) {
      cornerRadius = (float) theme.optDouble("raio", 16);
      cardRadius = (float) theme.optDouble("raio_cartao", 12);
      focusScale = ParentalUtils.clamp((float) theme.optDouble("foco_escala", 1.08), 1f, 1.25f);
      // Only the value "topo" turns the side menu off; a missing "menu" key keeps it on.
      sideMenuEnabled = !Intrinsics.areEqual(theme.optString("menu", "lateral"), "topo");
      gradientBackground = theme.optBoolean("degrade", true);
      backgroundOpacity = ParentalUtils.clamp((float) theme.optDouble("fundo_opacidade", 1), 0f, 1f);
    }

    JSONObject arquivos = theme != null ? theme.optJSONObject("arquivos") : null;
    try {
      File fontFile = resolveCachedFile(ctx, arquivos != null ? arquivos.optString("fonte_titulo") : "", online);
      // An empty or uncached font URL gives null here, and the default typeface is used. An
      // unreadable font file throws, and the catch below falls back to the same default.
      titleTypeface = fontFile != null ? Typeface.createFromFile(fontFile) : Typeface.create("sans-serif", Typeface.BOLD);
    } catch (Exception e) {
      titleTypeface = Typeface.create("sans-serif", Typeface.BOLD);
    }
    try {
      File fontFile = resolveCachedFile(ctx, arquivos != null ? arquivos.optString("fonte_texto") : "", online);
      textTypeface = fontFile != null ? Typeface.createFromFile(fontFile) : Typeface.create("sans-serif-medium", Typeface.NORMAL);
    } catch (Exception e) {
      textTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
    // Both bitmaps are replaced on every call, so a theme without these files clears any previous
    // image.
    backgroundBitmap = loadBitmap(ctx, arquivos != null ? arquivos.optString("fundo_imagem") : "", online);
    loginBitmap = loadBitmap(ctx, arquivos != null ? arquivos.optString("login_imagem") : "", online);

    // changed reflects only the JSON text; colors, fonts and images are reapplied even when it is
    // false.
    boolean changed = !json.equals(lastThemeJson);
    lastThemeJson = json;
    return changed;
  }

  /** Nome do arquivo em cache: MD5 da URL + extensão (até 5 caracteres, "bin" se não houver). */
  public static File cacheFile(Context ctx, String url) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      // The file name hashes the full URL, query included, but the extension comes from the part
      // before '?'. For example, "a/title.ttf?v=2" gives extension "ttf", and a path with no dot
      // gives "bin".
      String hash = ParentalUtils.toHex(md.digest(url.getBytes(Charsets.UTF_8)));
      String path = StringsKt.substringBefore(url, '?', url);
      int lastIndex = path.lastIndexOf('.', StringsKt.getLastIndex(path));
      String extension = StringsKt.take(lastIndex == -1 ? "bin" : path.substring(lastIndex + 1, path.length()), 5);
      File dir = new File(ctx.getFilesDir(), "tema");
      dir.mkdirs();
      return new File(dir, hash + "." + extension);
    } catch (Throwable e) {
      // Failures such as a missing MD5 algorithm are rethrown unchecked through sneakyThrow, so
      // callers need no throws clause.
      throw sneakyThrow(e);
    }
  }

  public static int parseColor(JSONObject colors, String key, int def) {
    try {
      String value = colors != null ? colors.optString(key) : "";
      if (value == null) value = "";
      return value.length() == 0 ? def : Color.parseColor(value);
    } catch (Exception e) {
      return def;
    }
  }

  /** Fundo padrão (gradiente escuro ou imagem do SP) — para telas do app. isLogin usa arte do login. */
  public static Drawable buildBackground(Context ctx, boolean isLogin) {
    Drawable base;
    if (gradientBackground) {
      GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
          new int[]{colorBackground, colorBackground2});
      base = gradient;
    } else {
      base = new ColorDrawable(colorBackground);
    }
    // The login image is used only when requested and loaded; otherwise the general background
    // image, if any, is used.
    Bitmap bmp = (isLogin && loginBitmap != null) ? loginBitmap : backgroundBitmap;
    if (bmp == null) return base;
    Resources resources = ctx.getResources();
    BitmapDrawable image = new BitmapDrawable(resources, bmp);
    // Opacity scales the image alpha, so 0.5 gives 127. The base color or gradient stays fully
    // drawn beneath the image in the layer.
    image.setAlpha((int)(backgroundOpacity * 255));
    return new LayerDrawable(new Drawable[]{base, new CenterCropDrawable(image)});
  }

  public static Bitmap loadBitmap(Context ctx, String url, boolean online) {
    try {
      File file = resolveCachedFile(ctx, url, online);
      if (file == null) return null;
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, only the dimensions are read, so a sample size can be chosen
      // before any pixels are decoded.
      BitmapFactory.decodeFile(file.getPath(), bounds);
      int target = Math.max(ctx.getResources().getDisplayMetrics().widthPixels,
          ctx.getResources().getDisplayMetrics().heightPixels);
      if (target > 1920) target = 1920;
      int sample = 1;
      while (bounds.outWidth / (sample * 2) >= target) sample *= 2;
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sample;
      // RGB_565 uses two bytes per pixel and has no alpha channel.
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      return BitmapFactory.decodeFile(file.getPath(), options);
    } catch (Throwable t) {
      return null;
    }
  }

  public static File resolveCachedFile(Context ctx, String url, boolean online) {
    if (url.length() == 0) return null;
    File out = cacheFile(ctx, url);
    // A download happens only when online and the file is not cached yet; an existing file is
    // never refreshed here.
    if (!out.exists() && online) HttpHelper.download(url, out, null);
    // An empty file counts as missing, so a zero-length result is treated as unavailable.
    return out.exists() && out.length() > 0 ? out : null;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
