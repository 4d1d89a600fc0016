package common;

import android.content.SharedPreferences;

/** Finishes preference edits. */
public class EditorUtils {

  /** Writes the edit to memory at once and to disk in the background. */
  public static void apply(SharedPreferences.Editor editor) {
    editor.apply();
  }
}
