/*
 * Tests MainActivity under Robolectric: the mode and piece screens, the stored toggles, the about
 * text, the change list after an upgrade with its store link, and the offer to continue a saved
 * game. Dialogs are found with ShadowAlertDialog and their buttons pressed through click. click
 * then idles the main looper, so work a listener posts, such as the next dialog or a started
 * activity, is done before the asserts. Stored games come from GameActivityTest.save, and settings
 * persist across MainActivity instances within a test.
 */
package by.renvitro.chessmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import by.renvitro.chessmaster.Chess.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheModeListAndToggles() {
        MainActivity main = start();
        for (int id : new int[]{R.id.ll_mode, R.id.study, R.id.test, R.id.oneOne, R.id.about, R.id.sound, R.id.levelDown, R.id.animals})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        // At first only the mode list shows; the piece list is gone and no dialog is open.
        assertEquals(View.GONE, main.findViewById(R.id.ll_chess).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void togglesStoreTheSettings() {
        MainActivity main = start();
        main.findViewById(R.id.sound).performClick();
        assertFalse(AppSettings.isSoundOn(app));
        main.findViewById(R.id.levelDown).performClick();
        // After the click the level-down setting reads false, and the easy-mode help comes up.
        assertFalse(AppSettings.isLevelDown(app));
        assertEquals(app.getString(R.string.easy_mode_help), message(ShadowAlertDialog.getLatestAlertDialog()));
        main.findViewById(R.id.animals).performClick();
        assertTrue(AppSettings.isAnimals(app));
        Button rook = main.findViewById(R.id.rook);
        // With animals on, the rook button's left drawable is the monkey.
        assertEquals(R.drawable.ic_monkey, shadowOf(rook.getCompoundDrawables()[0]).getCreatedFromResId());

        MainActivity again = start();
        assertFalse(((ToggleButton) again.findViewById(R.id.sound)).isChecked());
        // A new MainActivity shows the stored states: sound unchecked, level-down and animals
        // checked.
        assertTrue(((ToggleButton) again.findViewById(R.id.levelDown)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.animals)).isChecked());
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        start().findViewById(R.id.about).performClick();
        // The dialog must show the raw about resource exactly as readStream reads it.
        String about = MainActivity.readStream(app.getResources().openRawResource(R.raw.about));
        assertTrue(about.startsWith("Chess Master"));
        assertEquals(about, message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aModeThenAPieceStartsTheGame() {
        MainActivity main = start();
        main.findViewById(R.id.oneOne).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_chess).getVisibility());
        // Back from the piece list returns to the mode list without finishing.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_chess).getVisibility());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.test).performClick();
        main.findViewById(R.id.bishop).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(GameActivity.GAME_MODE_EXTRA, -1));
        Piece piece = Piece.values()[intent.getIntExtra(GameActivity.CHESS_EXTRA, 0)];
        // The bishop button may start either colour, so both are accepted.
        assertTrue(piece == Piece.f || piece == Piece.b);

        main.onBackPressed();
        // The second back, from the mode list, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void upgradeFrom(int version) {
        // firstAppRun in app_cfg holds the version number the app last recorded; a game saved
        // alongside makes the continue offer follow the change list.
        app.getSharedPreferences("app_cfg", 0).edit().putInt("firstAppRun", version).apply();
        GameActivityTest.save(4, 0, 0);
    }

    @Test
    public void anUpgradeListsTheNewerChangesThenOffersToContinue() {
        upgradeFrom(3);
        MainActivity main = start();
        AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
        // From version 3, the list shows the two newer changes, one per line.
        assertEquals("+Animal pieces\n+Undo of the last move\n", message(changes));
        click(changes, AlertDialog.BUTTON_NEGATIVE);
        // The negative button opens the store page by market URI, and the continue offer comes
        // next.
        assertEquals(Uri.parse("market://details?id=by.renvitro.chessmaster"), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(app.getString(R.string.mainContinue), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void theStorePageFallsBackToHttps() {
        upgradeFrom(4);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=by.renvitro.chessmaster"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        MainActivity main = start();
        // Nothing resolves the market URI here, and checkActivities makes starting an unresolved
        // intent throw, so only the https fallback, which the browser resolves, can start.
        shadowOf(app).checkActivities(true);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aSavedGameIsOfferedAndYesResumesItOrNoDeletesIt() {
        GameActivityTest.save(4, 6, 2);
        MainActivity main = start();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Yes starts GameActivity with no extras, so the game comes from storage.
        assertNull(intent.getExtras());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.textLevel) + " 4", GameActivityTest.text(game, R.id.txtLevel));
        assertEquals(app.getString(R.string.textMoves) + " 6", GameActivityTest.text(game, R.id.txtSteps));
        // The two stored stars show as two star views.
        assertEquals(2, ((LinearLayout) game.findViewById(R.id.ll_stars)).getChildCount());
        assertEquals(Piece.apple, GameActivityTest.board(game).getCells()[0][3]);

        GameActivityTest.save(4, 0, 0);
        start();
        // No deletes the stored game.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(AppSettings.loadGame(app));
    }
}
