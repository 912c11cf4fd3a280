/*
 * Keeps user preferences in the private "app_cfg" shared preferences file and one in-progress game
 * in the private internal file "game", written with Java serialization. Boolean settings are read
 * with their own defaults: sound and lvlDown default to true, animals to false, and per-piece help
 * to true. Setters use apply(). hasVersionChanged reads the stored version code and then
 * overwrites it with the current one, so a second call in a row returns false. saveGame, loadGame
 * and clearSavedGame all work on the same file name, and loadGame returns null when there is
 * nothing usable to load.
 */
package by.renvitro.chessmaster;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppSettings {

    /**
     * Returns 0 when the package lookup fails, and hasVersionChanged then stores that 0 as the
     * version.
     */
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * apply() writes to disk in the background, but later reads in this process see the new value
     * at once.
     */
    private static void saveFirstAppRun(Context context, int versionNumber) {
        context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).edit().putInt("firstAppRun", versionNumber).apply();
    }

    /**
     * Replaces the whole "game" file on each call. Any exception, such as an unserializable field,
     * is only printed, so the caller gets no sign of failure.
     */
    public static void saveGame(Context context, SavedGame game) {
        try (FileOutputStream fos = context.openFileOutput("game", Activity.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(game);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key joins "showHelp" with the piece's string form, so each piece value has its own flag.
     * QuickHelpActivity writes both colours of a piece together.
     */
    public static void setHelpShown(Context context, Chess.Piece piece, boolean show) {
        context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).edit().putBoolean("showHelp" + piece, show).apply();
    }

    public static void setAnimals(Context context, boolean animals) {
        context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).edit().putBoolean("animals", animals).apply();
    }

    /**
     * Defaults to true, so help shows for a piece until it is turned off.
     */
    public static boolean isHelpShown(Context context, Chess.Piece piece) {
        return context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).getBoolean("showHelp" + piece, true);
    }

    /**
     * 0 means no version has been recorded yet, as on a fresh install.
     */
    public static int getFirstAppRun(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).getInt("firstAppRun", 0);
    }

    public static void setLevelDown(Context context, boolean isLevelDown) {
        context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).edit().putBoolean("lvlDown", isLevelDown).apply();
    }

    public static void setSound(Context context, boolean sound) {
        context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).edit().putBoolean("sound", sound).apply();
    }

    public static boolean isAnimals(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).getBoolean("animals", false);
    }

    public static boolean isLevelDown(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).getBoolean("lvlDown", true);
    }

    // Stores the current version code and reports whether it differs from a previously stored one
    public static boolean hasVersionChanged(Context context) {
        // The stored value must be read before it is saved. If the two calls were swapped, the
        // current version would be compared with itself and the result would always be false.
        int firstRun = getFirstAppRun(context), currentVersion = getVersionCode(context);
        saveFirstAppRun(context, currentVersion);
        // A stored 0 counts as a first launch, not as an update. Example: stored 5 and current 7
        // gives true; stored 0 and current 7 gives false, and 7 is saved.
        return firstRun != 0 && currentVersion != firstRun;
    }

    public static boolean isSoundOn(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_cfg", Activity.MODE_PRIVATE).getBoolean("sound", true);
    }

    /**
     * The existence check returns null for the usual no-save case without going through an
     * exception. A corrupt file or a class mismatch also ends in null.
     */
    public static SavedGame loadGame(Context context) {
        if (!context.getFileStreamPath("game").exists())
            return null;
        try (FileInputStream fis = context.openFileInput("game");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (SavedGame) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deleteFile's result is ignored, so clearing when no save exists does nothing.
     */
    public static void clearSavedGame(Context context) {
        context.deleteFile("game");
    }
}
