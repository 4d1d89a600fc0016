package o;

import android.content.Context;

/** The application's context for code that is handed none; the application sets it at start. */
public class AppContextProvider {

  private static Context context;

  public static void setContext(Context appContext) {
    context = appContext;
  }

  public static Context getContext() {
    return context;
  }
}
