/*
 * Drives GameActivity under Robolectric through its real entry points and checks its screen,
 * private fields and sounds. A game starts in one of two ways: from MainActivity's buttons through
 * play, or from a level-mode rook game stored with AppSettings through save and resume. tap clicks
 * a square and runs the main looper for a second. clear taps the path that GameBoardTest.solve
 * finds. Private fields such as board, level, moves, stars, score and soundPool are read by
 * reflection, so renaming them in GameActivity breaks these tests.
 */
package by.renvitro.chessmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import by.renvitro.chessmaster.Chess.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Starts the game as the app does: MainActivity, a mode button, then a piece button.
     */
    static ActivityController<GameActivity> play(int modeButton, int pieceButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(modeButton).performClick();
        main.findViewById(pieceButton).performClick();
        // The piece button's click started GameActivity, and its intent carries the chosen mode
        // and piece into the built activity, which setup then runs to resumed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, and any lookup
            // failure becomes a test failure; a wrong T shows up as a ClassCastException where the
            // caller uses the result.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameBoard board(GameActivity game) {
        return field(game, "board");
    }

    static void tap(GameActivity game, CellPosition cell) {
        // tlBoard holds one TableRow per board row, so row and column index its children directly.
        TableLayout squares = game.findViewById(R.id.tlBoard);
        ((TableRow) squares.getChildAt(cell.row)).getChildAt(cell.column).performClick();
        // Runs main-looper work due within a second, so delayed updates after a tap land before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    static SoundPool sounds(GameActivity game) {
        return field(game, "soundPool");
    }

    /**
     * Saves a level-mode rook game: the rook at (0,0), fruit at (0,3) and (5,5).
     */
    static void save(int level, int moves, int stars) {
        SavedGame saved = new SavedGame();
        // Mode 1 is the one the test button sends, as MainActivityTest checks.
        saved.gameMode = 1;
        saved.level = level;
        saved.moves = moves;
        saved.stars = stars;
        saved.piece = Piece.R;
        saved.cells = GameBoardTest.empty();
        saved.cells[0][0] = Piece.R;
        saved.cells[0][3] = Piece.apple;
        // The pear shares neither row nor column with the apple, so clearing takes three moves:
        // (0,3), then the empty (5,3), then (5,5).
        saved.cells[5][5] = Piece.pear;
        AppSettings.saveGame(RuntimeEnvironment.getApplication(), saved);
    }

    /**
     * Resumes that game as MainActivity's Yes does: GameActivity with no extras.
     */
    static GameActivity resume(int level, int moves, int stars) {
        save(level, moves, stars);
        // With no intent extras, GameActivity has only the stored game to start from.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    static void clear(GameActivity game) {
        GameBoard board = board(game);
        // solve works on a copy, so the live board changes only through the taps.
        for (CellPosition cell : GameBoardTest.solve(board.getPiece(), board.getCells()))
            tap(game, cell);
    }

    @Test
    public void freePlayTakesFruitAndSkipsALevelWithTheKnight() {
        GameActivity game = play(R.id.study, R.id.knigh).get();
        QuickHelpActivity help = Robolectric.buildActivity(QuickHelpActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The quick help opens for the knight, and in this mode its check box is hidden.
        assertEquals(View.INVISIBLE, help.findViewById(R.id.quick_help_check).getVisibility());

        GameBoard board = board(game);
        Piece[][] cells = board.getCells();
        TableLayout pictures = game.findViewById(R.id.tl);
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (cells[r][c].ordinal() >= Piece.apple.ordinal()) {
                    ImageView picture = (ImageView) ((TableRow) pictures.getChildAt(r)).getChildAt(c);
                    assertEquals(cells[r][c], picture.getTag());
                    // Each fruit square shows a fully opaque picture tagged with that fruit.
                    assertEquals(255, picture.getImageAlpha());
                }

        CellPosition at = GameBoardTest.find(cells, board.getPiece());
        String before = Arrays.deepToString(cells);
        // One row up or down is never a knight jump, since one distance is zero, so the tap plays
        // the error sound and leaves the grid as it was.
        tap(game, new CellPosition(at.row == 0 ? 1 : at.row - 1, at.column));
        assertTrue(shadowOf(sounds(game)).wasResourcePlayed(R.raw.error));
        assertEquals(before, Arrays.deepToString(cells));

        List<CellPosition> way = GameBoardTest.solve(board.getPiece(), cells);
        for (int i = 0; i < way.size(); i++) {
            // The fruit counter shows how many fruits were taken before each tap.
            assertEquals(game.getString(R.string.textFruits) + " " + i, text(game, R.id.txtFruits));
            tap(game, way.get(i));
        }
        // After one cleared board the level field is expected to be 3.
        assertEquals(3, (int) field(game, "level"));
    }

    @Test
    public void levelModeKeepsLeftoverMovesAsStars() {
        GameActivity game = play(R.id.test, R.id.queen).get();
        GameBoard board = board(game);
        List<CellPosition> way = GameBoardTest.solve(board.getPiece(), board.getCells());
        // A fresh level-mode board gets its fruit count plus the 3 spare moves.
        int budget = way.size() + 3;
        assertEquals(game.getString(R.string.textMoves) + " " + budget, text(game, R.id.txtSteps));
        tap(game, way.get(0));
        assertEquals(game.getString(R.string.textMoves) + " " + (budget - 1), text(game, R.id.txtSteps));
        for (CellPosition cell : way.subList(1, way.size()))
            tap(game, cell);
        assertEquals(game.getString(R.string.textLevel) + " 2", text(game, R.id.txtLevel));
        // The three leftover moves show as three stars.
        assertEquals(3, ((LinearLayout) game.findViewById(R.id.ll_stars)).getChildCount());
        // With n fruits the score is 300 + 200 / n in integer division; for 3 fruits that is 366.
        assertEquals(game.getString(R.string.textScores) + " " + (300 + 200 / way.size()), text(game, R.id.txtScores));
    }

    @Test
    public void outOfMovesSpendsAStarOrDropsALevelInHardMode() {
        GameActivity game = resume(3, 1, 2);
        // Taking the apple spends the only move while the pear is still on the board.
        tap(game, new CellPosition(0, 3));
        assertEquals(1, (int) field(game, "stars"));
        assertEquals(3, (int) field(game, "level"));
        // With a star to spend, the level stays and the move count is refilled.
        assertTrue((int) field(game, "moves") > 0);
        assertTrue(shadowOf(sounds(game)).wasResourcePlayed(R.raw.failed));

        game = resume(3, 1, 0);
        // With no star left, the same failure shows level 2.
        tap(game, new CellPosition(0, 3));
        assertEquals(game.getString(R.string.textLevel) + " 2", text(game, R.id.txtLevel));
    }

    @Test
    public void clearingLevel15WinsAndOkEndsTheGame() {
        GameActivity game = resume(15, 5, 0);
        // Five moves cover the three-move path, and clearing level 15 brings up the win dialog.
        tap(game, new CellPosition(0, 3));
        tap(game, new CellPosition(5, 3));
        tap(game, new CellPosition(5, 5));
        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        // The win message is textGetScores formatted with the score field.
        assertEquals(game.getString(R.string.textGetScores, (int) field(game, "score")), shadowOf(win).getMessage().toString());
        MainActivityTest.click(win, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void endlessBudgetsHaveNoSpareMovesInHardMode() {
        GameActivity game = play(R.id.oneOne, R.id.bishop).get();
        for (int level = 1; level <= 2; level++) {
            Piece[][] cells = board(game).getCells();
            assertEquals(game.getString(R.string.textLevel) + " " + level, text(game, R.id.txtLevel));
            // The budget equals the fruit count with no spare moves, and trees stand on the board,
            // which shows that the fill ran with hard set.
            assertEquals(GameBoardTest.fruits(cells), (int) field(game, "moves"));
            assertTrue(Arrays.deepToString(cells).contains("tree"));
            // Clearing the board moves the game on to the next level for the second pass.
            clear(game);
        }
    }

    @Test
    public void undoPutsBackTheLastMoveOnce() {
        GameActivity game = play(R.id.test, R.id.king).get();
        GameBoard board = board(game);
        String before = Arrays.deepToString(board.getCells()), moves = text(game, R.id.txtSteps);
        // Before any move, the options menu is not shown.
        assertFalse(game.onCreateOptionsMenu(new RoboMenu(game)));
        tap(game, GameBoardTest.solve(board.getPiece(), board.getCells()).get(0));
        RoboMenu menu = new RoboMenu(game);
        // After one move, the menu shows with an undo item.
        assertTrue(game.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.undo));
        shadowOf(game).clickMenuItem(R.id.undo);
        // Undo restores the grid, the moves text and a fruit count of 0; a second undo only shows
        // the canUndoOnlyLast toast.
        assertEquals(before, Arrays.deepToString(board.getCells()));
        assertEquals(moves, text(game, R.id.txtSteps));
        assertEquals(game.getString(R.string.textFruits) + " 0", text(game, R.id.txtFruits));
        shadowOf(game).clickMenuItem(R.id.undo);
        assertEquals(game.getString(R.string.canUndoOnlyLast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSavesTheGameAndTheNextStartResumesIt() {
        ActivityController<GameActivity> controller = play(R.id.oneOne, R.id.rook);
        GameActivity game = controller.get();
        GameBoard board = board(game);
        tap(game, GameBoardTest.solve(board.getPiece(), board.getCells()).get(0));
        String cells = Arrays.deepToString(board.getCells()), moves = text(game, R.id.txtSteps);
        // Running the lifecycle to destroy is what stores the game.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fresh MainActivity offers to continue, and its positive button starts GameActivity.
        MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        GameActivity resumed = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(cells, Arrays.deepToString(board(resumed).getCells()));
        assertEquals(moves, text(resumed, R.id.txtSteps));
        // The restored game still counts the one fruit taken.
        assertEquals(game.getString(R.string.textFruits) + " 1", text(resumed, R.id.txtFruits));
    }

    @Test
    public void helpShowsThePieceAndItsBoxStopsItForBothColours() {
        GameActivity game = play(R.id.test, R.id.rook).get();
        Intent intent = shadowOf(game).getNextStartedActivity();
        QuickHelpActivity help = Robolectric.buildActivity(QuickHelpActivity.class, intent).setup().get();
        assertEquals(game.getString(R.string.help_rook), ((TextView) help.findViewById(R.id.quick_help_text)).getText().toString());
        ImageView image = help.findViewById(R.id.quick_help_img);
        assertEquals(R.drawable.rook_move, shadowOf(image.getDrawable()).getCreatedFromResId());
        CheckBox box = help.findViewById(R.id.quick_help_check);
        box.performClick();
        // One tick turns the help off for both colours of the rook.
        assertFalse(AppSettings.isHelpShown(help, Piece.R));
        assertFalse(AppSettings.isHelpShown(help, Piece.r));
        ((ViewGroup) box.getParent()).getChildAt(3).performClick();
        // Clicking the fourth child of the check box's parent closes the help.
        assertTrue(help.isFinishing());

        // A second rook game, in another mode, starts no help activity.
        assertNull(shadowOf(play(R.id.oneOne, R.id.rook).get()).getNextStartedActivity());
    }

    @Test
    public void soundsPlayOnTheirEventsOnlyWhenSoundIsOn() {
        GameActivity game = play(R.id.test, R.id.bishop).get();
        clear(game);
        // Clearing a board plays the coin sound and the level sound.
        assertTrue(shadowOf(sounds(game)).wasResourcePlayed(R.raw.coin));
        assertTrue(shadowOf(sounds(game)).wasResourcePlayed(R.raw.lvl));

        AppSettings.setSound(game, false);
        // With sound off, a new game leaves its soundPool field null.
        assertNull(sounds(play(R.id.test, R.id.bishop).get()));
    }

    @Test
    public void theAdGetsARequestAndIsReleasedOnClose() {
        ActivityController<GameActivity> controller = play(R.id.study, R.id.queen);
        AdView ad = controller.get().findViewById(R.id.adView);
        // Creating the game loads an ad request, and the test expects it to be gone after destroy.
        assertNotNull(ad.getRequest());
        controller.pause().stop().destroy();
        assertNull(ad.getRequest());
    }
}
