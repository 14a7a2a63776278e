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
  /**
   * This is global mutable theme state. The values below are the defaults used until applyTheme
   * replaces them.
   */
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

  public static String lastThemeJson = "";

  /** Aplica variação alpha (0f..1f) à cor. */
  public static int withAlpha(float ratio, int color) {
    int a = ParentalUtils.clamp((int)(ratio * 255), 0, 255);
    return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
  }

  /** Aplica o tema. Retorna true se o JSON mudou.
   * @param online true => pode baixar fontes/imagens que faltam; false => só usa cache local (offline).
   */
  public static boolean applyTheme(Context ctx, JSONObject t, boolean online) {
    String json = t != null ? t.toString() : "";
    if (json == null) json = "";
    JSONObject cores = t != null ? t.optJSONObject("cores") : null;
    // Each fallback is the current value, not the initial default. A key missing from a new theme
    // therefore keeps the previous theme's color.
    colorPrimary = pc(cores, "primaria", colorPrimary);
    colorOnPrimary = pc(cores, "primaria_texto", colorOnPrimary);
    colorAccent = pc(cores, "destaque", colorAccent);
    colorBackground = pc(cores, "fundo", colorBackground);
    colorBackground2 = pc(cores, "fundo2", colorBackground2);
    colorSurface = pc(cores, "superficie", colorSurface);
    colorSurface2 = pc(cores, "superficie2", colorSurface2);
    colorBorder = pc(cores, "borda", colorBorder);
    colorText = pc(cores, "texto", colorText);
    colorTextMuted = pc(cores, "texto2", colorTextMuted);
    colorOk = pc(cores, "ok", colorOk);
    colorDanger = pc(cores, "perigo", colorDanger);

    if (t != null) {
      // Radii are taken as given. Only the focus scale (1..1.25) and the opacity (0..1) are
      // clamped.
      cornerRadius = (float) t.optDouble("raio", 16);
      cardRadius = (float) t.optDouble("raio_cartao", 12);
      focusScale = ParentalUtils.clamp((float) t.optDouble("foco_escala", 1.08), 1f, 1.25f);
      // Any value other than "topo", including a missing key, keeps the side menu.
      sideMenuEnabled = !Intrinsics.areEqual(t.optString("menu", "lateral"), "topo");
      gradientBackground = t.optBoolean("degrade", true);
      backgroundOpacity = ParentalUtils.clamp((float) t.optDouble("fundo_opacidade", 1), 0f, 1f);
    }

    JSONObject arquivos = t != null ? t.optJSONObject("arquivos") : null;
    try {
      // A missing file, an unreadable font or an exception from cacheFile all fall back to the
      // system font.
      File f = resolveCachedFile(ctx, arquivos != null ? arquivos.optString("fonte_titulo") : "", online);
      titleTypeface = f != null ? Typeface.createFromFile(f) : Typeface.create("sans-serif", Typeface.BOLD);
    } catch (Exception e) {
      titleTypeface = Typeface.create("sans-serif", Typeface.BOLD);
    }
    try {
      File f = resolveCachedFile(ctx, arquivos != null ? arquivos.optString("fonte_texto") : "", online);
      textTypeface = f != null ? Typeface.createFromFile(f) : Typeface.create("sans-serif-medium", Typeface.NORMAL);
    } catch (Exception e) {
      textTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
    backgroundBitmap = loadBitmap(ctx, arquivos != null ? arquivos.optString("fundo_imagem") : "", online);
    loginBitmap = loadBitmap(ctx, arquivos != null ? arquivos.optString("login_imagem") : "", online);

    // Change detection compares the whole serialized JSON. A first call with a null theme returns
    // false because "" equals the initial value.
    boolean changed = !json.equals(lastThemeJson);
    lastThemeJson = json;
    return changed;
  }

  /** Nome do arquivo em cache: MD5 da URL + extensão (até 5 caracteres, "bin" se não houver). */
  public static File cacheFile(Context ctx, String url) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      String h = ParentalUtils.toHex(md.digest(url.getBytes(Charsets.UTF_8)));
      String last = StringsKt.substringBefore(url, '?', url);
      int lastIndex = last.lastIndexOf('.', StringsKt.getLastIndex(last));
      String name = StringsKt.take(lastIndex == -1 ? "bin" : last.substring(lastIndex + 1, last.length()), 5);
      File dir = new File(ctx.getFilesDir(), "tema");
      dir.mkdirs();
      return new File(dir, h + "." + name);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * An empty or missing key returns def. So does a string that Color.parseColor rejects.
   */
  public static int pc(JSONObject o, String k, int def) {
    try {
      String s = o != null ? o.optString(k) : "";
      if (s == null) s = "";
      return s.length() == 0 ? def : Color.parseColor(s);
    } catch (Exception e) {
      return def;
    }
  }

  /** Fundo padrão (gradiente escuro ou imagem do SP) — para telas do app. isLogin usa arte do login. */
  public static Drawable buildBackground(Context ctx, boolean isLogin) {
    Drawable base;
    if (gradientBackground) {
      GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
          new int[]{colorBackground, colorBackground2});
      base = g;
    } else {
      base = new ColorDrawable(colorBackground);
    }
    Bitmap bmp = (isLogin && loginBitmap != null) ? loginBitmap : backgroundBitmap;
    if (bmp == null) return base;
    Resources resources = ctx.getResources();
    BitmapDrawable bd = new BitmapDrawable(resources, bmp);
    bd.setAlpha((int)(backgroundOpacity * 255));
    return new LayerDrawable(new Drawable[]{base, new CenterCropDrawable(bd)});
  }

  /**
   * The first decode reads only the dimensions, without allocating pixels. Any failure returns
   * null.
   */
  public static Bitmap loadBitmap(Context ctx, String url, boolean online) {
    try {
      File f = resolveCachedFile(ctx, url, online);
      if (f == null) return null;
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(f.getPath(), o);
      int target = Math.max(ctx.getResources().getDisplayMetrics().widthPixels,
          ctx.getResources().getDisplayMetrics().heightPixels);
      // The target is the longer screen side, capped at 1920.
      if (target > 1920) target = 1920;
      int sample = 1;
      while (o.outWidth / (sample * 2) >= target) sample *= 2;
      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = sample;
      // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
      o2.inPreferredConfig = Bitmap.Config.RGB_565;
      return BitmapFactory.decodeFile(f.getPath(), o2);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * An empty URL returns null. The download happens only when the file is absent and online is
   * true. A zero-length file is treated as unavailable.
   */
  public static File resolveCachedFile(Context ctx, String url, boolean online) {
    if (url.length() == 0) return null;
    File out = cacheFile(ctx, url);
    if (!out.exists() && online) HttpHelper.download(url, out, null);
    return out.exists() && out.length() > 0 ? out : null;
  }

  /**
   * This rethrows checked exceptions without declaring them and never returns normally. Callers
   * write "throw sneakyThrow(e)" only to satisfy the compiler.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
