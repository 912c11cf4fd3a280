/*
 * Runs the main menu, with two panels in one layout: the mode panel (ll_mode) and the piece panel
 * (ll_chess), switched by chessVisible. A click in the mode panel stores a mode number and shows
 * the piece panel. A click in the piece panel starts GameActivity with that mode and the ordinal
 * of a piece of random colour. onCreate binds three toggles to AppSettings. If the version
 * changed, it lists the newer changes first. Each branch, and each button of the change dialog,
 * leads to showContinueDialog. Back returns from the piece panel to the mode panel before leaving
 * the activity.
 */
package by.renvitro.chessmaster;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * True while the piece panel is shown. It decides what onClick does and what back does.
     */
    private boolean chessVisible;
    /**
     * Set to 2 by oneOne, 0 by study and 1 by test, and passed on as GAME_MODE_EXTRA.
     */
    private int mode;

    /**
     * Reads line by line and puts '\n' after each line, so "a\r\nb" becomes "a\nb\n". A null
     * stream gives "". The stream is not closed here; the caller closes it.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        String read;

        if (is != null) {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((read = br.readLine()) != null) {
                sb.append(read);
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * The dialog appears only when loadGame returns a game.
     */
    private void showContinueDialog() {
        SavedGame game = AppSettings.loadGame(this);
        if (game != null) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.mainContinue))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts GameActivity with no extras.
                            startActivity(new Intent(MainActivity.this, GameActivity.class));
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining deletes the save, so the prompt does not come back on the
                            // next launch.
                            AppSettings.clearSavedGame(MainActivity.this);
                        }
                    }).show();
        }
    }

    /**
     * Swaps the left drawable of the five piece buttons. It is called at startup and whenever the
     * animals toggle changes.
     */
    private void updatePieceIcons(boolean animals) {
        if (animals) {
            ((Button) findViewById(R.id.rook)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_monkey, 0, 0, 0);
            ((Button) findViewById(R.id.bishop)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_elephant, 0, 0, 0);
            ((Button) findViewById(R.id.king)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_giraffe, 0, 0, 0);
            ((Button) findViewById(R.id.queen)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_buffalo, 0, 0, 0);
            ((Button) findViewById(R.id.knigh)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_horse, 0, 0, 0);
        } else {
            ((Button) findViewById(R.id.rook)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rooklight, 0, 0, 0);
            ((Button) findViewById(R.id.bishop)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bishoplight, 0, 0, 0);
            ((Button) findViewById(R.id.king)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kinglight, 0, 0, 0);
            ((Button) findViewById(R.id.queen)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_queenlight, 0, 0, 0);
            ((Button) findViewById(R.id.knigh)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_knightlight, 0, 0, 0);
        }
    }

    /**
     * Tries the market: scheme first, and if no activity handles it, opens the web store page
     * instead.
     */
    private void rateApp() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onBackPressed() {
        if (chessVisible) {
            chessVisible = false;
            findViewById(R.id.ll_chess).setVisibility(View.GONE);
            findViewById(R.id.ll_mode).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        if (chessVisible) {
            Intent i = new Intent(this, GameActivity.class);
            // Each piece button picks one of two pieces with equal chance. For example, rook gives
            // R or r, and the bishop pair is f and b.
            Random r = new Random();

            switch (v.getId()) {
                case R.id.rook:
                    // Only the ordinal is sent, so the receiver depends on the declaration order
                    // of Chess.Piece. QuickHelpActivity, for example, indexes values() with such
                    // an int.
                    i.putExtra(GameActivity.CHESS_EXTRA, r.nextBoolean() ? Chess.Piece.R.ordinal() : Chess.Piece.r.ordinal());
                    break;
                case R.id.bishop:
                    i.putExtra(GameActivity.CHESS_EXTRA, r.nextBoolean() ? Chess.Piece.f.ordinal() : Chess.Piece.b.ordinal());
                    break;
                case R.id.king:
                    i.putExtra(GameActivity.CHESS_EXTRA, r.nextBoolean() ? Chess.Piece.K.ordinal() : Chess.Piece.k.ordinal());
                    break;
                case R.id.queen:
                    i.putExtra(GameActivity.CHESS_EXTRA, r.nextBoolean() ? Chess.Piece.Q.ordinal() : Chess.Piece.q.ordinal());
                    break;
                case R.id.knigh:
                    i.putExtra(GameActivity.CHESS_EXTRA, r.nextBoolean() ? Chess.Piece.N.ordinal() : Chess.Piece.n.ordinal());
                    break;
            }
            i.putExtra(GameActivity.GAME_MODE_EXTRA, mode);
            startActivity(i);
        } else
            switch (v.getId()) {
                // The three mode buttons share the code that switches panels, and the nested
                // switch only picks the mode number.
                case R.id.oneOne:
                case R.id.study:
                case R.id.test:
                    switch (v.getId()) {
                        case R.id.oneOne:
                            mode = 2;
                            break;
                        case R.id.study:
                            mode = 0;
                            break;
                        case R.id.test:
                            mode = 1;
                            break;
                    }
                    chessVisible = true;
                    findViewById(R.id.ll_chess).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_mode).setVisibility(View.GONE);
                    break;
                case R.id.about:
                    try {
                        // The about text comes from a raw resource. On IOException the error is
                        // only printed and no dialog is shown.
                        InputStream is = getResources().openRawResource(R.raw.about);
                        String about = readStream(is);
                        is.close();
                        new AlertDialog.Builder(this).setMessage(about).setPositiveButton(R.string.close, null).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        if (bar != null)
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        setContentView(R.layout.main);

        ToggleButton sound = (ToggleButton) findViewById(R.id.sound);
        // The stored state is set before the listener is attached, so restoring it does not write
        // it back.
        sound.setChecked(AppSettings.isSoundOn(this));
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setSound(MainActivity.this, isChecked);
            }
        });
        ToggleButton levelDown = (ToggleButton) findViewById(R.id.levelDown);
        // This toggle is inverted: checked means lvlDown is stored as false.
        levelDown.setChecked(!AppSettings.isLevelDown(this));
        levelDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse again, and shows the easy-mode help only when the toggle is
                // switched on.
                AppSettings.setLevelDown(MainActivity.this, !isChecked);
                if (isChecked)
                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.easy_mode_help)
                            .setPositiveButton(R.string.close, null).show();
            }
        });
        ToggleButton animals = (ToggleButton) findViewById(R.id.animals);
        boolean animalsChecked = AppSettings.isAnimals(this);
        // The icons are applied from the stored value before the listener exists, so startup does
        // not trigger a save.
        updatePieceIcons(animalsChecked);
        animals.setChecked(animalsChecked);
        animals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setAnimals(MainActivity.this, isChecked);
                updatePieceIcons(isChecked);
            }
        });

        // Must be read before hasVersionChanged, which overwrites the stored version. Example:
        // firstRun 5 and changes_version [3,5,6,8] list only the entries for 6 and 8.
        int firstRun = AppSettings.getFirstAppRun(this);
        if (AppSettings.hasVersionChanged(this)) {
            String[] changesText = getResources().getStringArray(R.array.changes);
            int[] changesVersion = getResources().getIntArray(R.array.changes_version);
            StringBuilder changes = new StringBuilder();
            // List only the changes made after the previously stored version
            for (int i = 0; i < changesVersion.length; i++)
                if (changesVersion[i] > firstRun) {
                    // Entries are matched by index across the two resource arrays, and each one
                    // becomes a "+" line.
                    changes.append('+').append(changesText[i]).append('\n');
                }
            // When no entry is newer, the dialog is skipped and the continue prompt shows
            // directly.
            if (changes.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(changes.toString()).setTitle(R.string.lastChangesTitle);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showContinueDialog();
                    }
                });
                // The second button shows the continue prompt and then opens the store page
                // through rateApp.
                builder.setNegativeButton(R.string.comment_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showContinueDialog();
                        rateApp();
                    }
                });
                builder.create().show();
            } else {
                showContinueDialog();
            }
        } else {
            showContinueDialog();
        }
    }
}
